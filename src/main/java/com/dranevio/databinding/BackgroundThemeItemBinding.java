/*
 * Binds one theme cell: its FrameLayout root and the title text inside it. inflate inflates
 * without attaching, attaches by hand when asked, and then calls bind. bind looks up title and
 * either builds the binding or throws with that ID's resource name.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

/**
 * Binding for background_theme_item: a FrameLayout root holding one required text view, title.
 */
public final class BackgroundThemeItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView title;

  private BackgroundThemeItemBinding(@NonNull FrameLayout rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundThemeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundThemeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the cell itself rather than parent. Attaching, if asked,
    // happens in the next step.
    View root = inflater.inflate(R.layout.background_theme_item, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundThemeItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException, not with the
      // missing-view message.
      return new BackgroundThemeItemBinding((FrameLayout) rootView, title);
    }
    // Only the break reaches this line, so id is always R.id.title here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

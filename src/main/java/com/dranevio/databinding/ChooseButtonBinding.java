/*
 * Gives typed access to the icon and title of a ChooseButton built from a merge layout. inflate
 * adds the layout's views straight into parent and binds to parent, so the root is the caller's
 * own view, not a new one. Calling inflate twice on the same parent adds a second icon and title.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

/**
 * Binding for choose_button, a merge layout: icon and title become children of the ChooseButton
 * they are inflated into, and that ChooseButton is the root.
 */
public final class ChooseButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private ChooseButtonBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merge layout has no root of its own, so it can only be inflated into a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches, so the merged children land in parent. The view it
    // returns is parent itself and is not needed.
    inflater.inflate(R.layout.choose_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ChooseButtonBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // findChildViewById searches only rootView's children, never rootView itself. A root that is
      // not a ViewGroup makes every lookup null, and the message then names icon.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is the parent the views were merged into, so no cast is needed.
      return new ChooseButtonBinding(rootView, icon, title);
    }
    // Only a break reaches this line, so id holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

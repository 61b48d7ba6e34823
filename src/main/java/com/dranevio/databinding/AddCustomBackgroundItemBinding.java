/*
 * Wraps one inflated add_custom_background_item tile so callers get its TextView root already
 * typed. Both inflate overloads end in bind, which only checks for null and casts. The
 * one-argument inflate passes no parent, so the tile's own layout_ attributes have nothing to be
 * resolved against, and whoever adds it later must supply layout params.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dranevio.R;

/**
 * Binding for add_custom_background_item: the free "add your own background" tile, a single
 * TextView with no child views.
 */
public final class AddCustomBackgroundItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AddCustomBackgroundItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AddCustomBackgroundItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are dropped by LayoutInflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddCustomBackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the tile itself. parent only supplies its layout params.
    View root = inflater.inflate(R.layout.add_custom_background_item, parent, false);
    if (attachToParent) {
      // parent is @Nullable, so attachToParent true together with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddCustomBackgroundItemBinding bind(@NonNull View rootView) {
    // The layout holds no views with IDs, so there is no lookup and no missingId block.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a TextView fails here with ClassCastException.
    return new AddCustomBackgroundItemBinding((TextView) rootView);
  }
}

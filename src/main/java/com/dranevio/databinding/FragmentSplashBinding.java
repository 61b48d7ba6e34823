/*
 * Wraps the splash layout's inflated view tree so callers reach its root and five child views
 * through typed fields instead of repeated lookups. Both inflate overloads inflate
 * R.layout.fragment_splash and hand the result to bind. bind resolves every child by ID and builds
 * the instance through the private constructor. The fields are final and set once, so a binding
 * always refers to the views it was created with.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView basicLogo;

  @NonNull
  public final TextView copyright;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView splashAppName;

  @NonNull
  public final ImageView textLogo;

  private FragmentSplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView basicLogo,
      @NonNull TextView copyright, @NonNull ImageView logo, @NonNull TextView splashAppName,
      @NonNull ImageView textLogo) {
    this.rootView = rootView;
    this.basicLogo = basicLogo;
    this.copyright = copyright;
    this.logo = logo;
    this.splashAppName = splashAppName;
    this.textLogo = textLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which bind needs. The parent is still passed so its layout parameters can be applied, and
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each step assigns id before searching, so on a break the variable holds the ID of the view
    // that was not found. For example, if logo is absent, id is R.id.logo and the two views
    // already found are discarded.
    missingId: {
      id = R.id.basic_logo;
      ImageView basicLogo = ViewBindings.findChildViewById(rootView, id);
      if (basicLogo == null) {
        break missingId;
      }

      id = R.id.copyright;
      TextView copyright = ViewBindings.findChildViewById(rootView, id);
      if (copyright == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.splash_app_name;
      TextView splashAppName = ViewBindings.findChildViewById(rootView, id);
      if (splashAppName == null) {
        break missingId;
      }

      id = R.id.text_logo;
      ImageView textLogo = ViewBindings.findChildViewById(rootView, id);
      if (textLogo == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout. Any other root type throws
      // ClassCastException here, even when all five children exist.
      return new FragmentSplashBinding((ConstraintLayout) rootView, basicLogo, copyright, logo,
          splashAppName, textLogo);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

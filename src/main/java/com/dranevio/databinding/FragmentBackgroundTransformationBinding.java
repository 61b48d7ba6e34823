/*
 * Gives the background-transformation screen typed access to its sixteen child views plus the
 * ConstraintLayout root. inflate builds fragment_background_transformation and optionally attaches
 * it, then hands it to bind. bind resolves every child in a fixed order and either returns a fully
 * populated holder or throws for the first absent view. Every field is final and set once in the
 * private constructor, so an instance never holds a partly resolved view set.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;
import com.dranevio.presentation.BackgroundTransformationView;

public final class FragmentBackgroundTransformationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton acceptButton;

  @NonNull
  public final TextView adBanner;

  @NonNull
  public final AppCompatRadioButton background;

  /**
   * Typed as BackgroundTransformationView, so a layout element of another class under this ID
   * makes bind fail with a ClassCastException at its lookup.
   */
  @NonNull
  public final BackgroundTransformationView backgroundImageView;

  @NonNull
  public final ImageView bglessImageView;

  @NonNull
  public final ConstraintLayout blocking;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final AppCompatRadioButton foreground;

  @NonNull
  public final ImageView ivBgLeft;

  @NonNull
  public final ImageView ivBgRight;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioGroup rgObjectChoose;

  @NonNull
  public final TextView saveProgressText;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final FrameLayout watermarkClickPlace;

  /**
   * Private, so bind is the only way to build an instance. The argument order must match the call
   * in bind: many parameters share a type (ImageButton, ImageView, ConstraintLayout, TextView), so
   * a swap would compile unnoticed.
   */
  private FragmentBackgroundTransformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton acceptButton, @NonNull TextView adBanner,
      @NonNull AppCompatRadioButton background,
      @NonNull BackgroundTransformationView backgroundImageView,
      @NonNull ImageView bglessImageView, @NonNull ConstraintLayout blocking,
      @NonNull ImageButton closeButton, @NonNull AppCompatRadioButton foreground,
      @NonNull ImageView ivBgLeft, @NonNull ImageView ivBgRight, @NonNull ProgressBar progressBar,
      @NonNull RadioGroup rgObjectChoose, @NonNull TextView saveProgressText,
      @NonNull ConstraintLayout toolbar, @NonNull TextView toolbarTitle,
      @NonNull FrameLayout watermarkClickPlace) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.adBanner = adBanner;
    this.background = background;
    this.backgroundImageView = backgroundImageView;
    this.bglessImageView = bglessImageView;
    this.blocking = blocking;
    this.closeButton = closeButton;
    this.foreground = foreground;
    this.ivBgLeft = ivBgLeft;
    this.ivBgRight = ivBgRight;
    this.progressBar = progressBar;
    this.rgObjectChoose = rgObjectChoose;
    this.saveProgressText = saveProgressText;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.watermarkClickPlace = watermarkClickPlace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows the View return type of ViewBinding to ConstraintLayout, so callers can use
    // layout-specific methods without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentBackgroundTransformationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root gets no parent-derived layout params, which
    // suits callers that place the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackgroundTransformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed whatever attachToParent says, so inflate returns this layout's root rather
    // than the parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_background_transformation, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackgroundTransformationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks out to the error path below, while a full run
    // returns from inside it, so the code after the block runs only on failure.
    missingId: {
      id = R.id.accept_button;
      // findChildViewById takes its type from the target variable. Lookups run in this fixed order
      // and stop at the first null, so each call reports only one absent view even if several are
      // gone.
      ImageButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.ad_banner;
      TextView adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.background;
      AppCompatRadioButton background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.background_image_view;
      BackgroundTransformationView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.bgless_image_view;
      ImageView bglessImageView = ViewBindings.findChildViewById(rootView, id);
      if (bglessImageView == null) {
        break missingId;
      }

      id = R.id.blocking;
      ConstraintLayout blocking = ViewBindings.findChildViewById(rootView, id);
      if (blocking == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.foreground;
      AppCompatRadioButton foreground = ViewBindings.findChildViewById(rootView, id);
      if (foreground == null) {
        break missingId;
      }

      id = R.id.iv_bg_left;
      ImageView ivBgLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivBgLeft == null) {
        break missingId;
      }

      id = R.id.iv_bg_right;
      ImageView ivBgRight = ViewBindings.findChildViewById(rootView, id);
      if (ivBgRight == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rg_object_choose;
      RadioGroup rgObjectChoose = ViewBindings.findChildViewById(rootView, id);
      if (rgObjectChoose == null) {
        break missingId;
      }

      id = R.id.save_progress_text;
      TextView saveProgressText = ViewBindings.findChildViewById(rootView, id);
      if (saveProgressText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.watermark_click_place;
      FrameLayout watermarkClickPlace = ViewBindings.findChildViewById(rootView, id);
      if (watermarkClickPlace == null) {
        break missingId;
      }

      // The root is cast only here, after all sixteen lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException instead of the missing-view error.
      return new FragmentBackgroundTransformationBinding((ConstraintLayout) rootView, acceptButton,
          adBanner, background, backgroundImageView, bglessImageView, blocking, closeButton,
          foreground, ivBgLeft, ivBgRight, progressBar, rgObjectChoose, saveProgressText, toolbar,
          toolbarTitle, watermarkClickPlace);
    }
    // getResourceName turns the numeric ID into package:type/name text. For example, if ad_banner
    // is absent after accept_button was found, id still holds R.id.ad_banner and the message ends
    // with id/ad_banner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

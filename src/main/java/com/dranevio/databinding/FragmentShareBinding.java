/*
 * Gives typed access to the views of the fragment_share layout: a ConstraintLayout root plus 17
 * child views. Two of the preview views and two of the buttons are the project's own view classes.
 * The inflate overloads create the tree from the layout and pass its root to bind; bind can also
 * be called directly on a root inflated elsewhere. bind resolves each id in turn and constructs
 * the binding only when every lookup has succeeded. Otherwise it throws and names the first id it
 * could not find.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;
import com.dranevio.presentation.PreviewCircleSelectImageView;
import com.dranevio.presentation.customview.ChooseButton;

/**
 * Built only by bind through the private constructor. The public fields are final references to
 * the views found under the root.
 */
public final class FragmentShareBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view given to bind after a cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adBanner;

  @NonNull
  public final ImageButton backButton;

  /**
   * PreviewCircleSelectImageView is a project class. bind relies on the inflated layout creating
   * this class, or a subclass of it, for this id.
   */
  @NonNull
  public final PreviewCircleSelectImageView backgroundlessPreview;

  @NonNull
  public final TextView bglessSavedMessage;

  @NonNull
  public final PreviewCircleSelectImageView blendedPreivew;

  @NonNull
  public final TextView blendedSavedMessage;

  @NonNull
  public final ConstraintLayout blockingOverlay;

  @NonNull
  public final TextView feedbackButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton purchaseBtn;

  /**
   * ChooseButton is a project view class. Any view with this id that is not a ChooseButton fails
   * at the cast in bind.
   */
  @NonNull
  public final ChooseButton saveLocallyButton;

  @NonNull
  public final TextView saveProgressText;

  @NonNull
  public final ImageButton settingsImgBtn;

  @NonNull
  public final ChooseButton shareButton;

  @NonNull
  public final TextView startOverButton;

  @NonNull
  public final TextView startSameImageButton;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Assigns the arguments without checking them. Several parameters share the types TextView,
   * ImageButton and ChooseButton, so the call in bind must keep this exact order or views would
   * end up in the wrong fields without any compile error.
   */
  private FragmentShareBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adBanner,
      @NonNull ImageButton backButton, @NonNull PreviewCircleSelectImageView backgroundlessPreview,
      @NonNull TextView bglessSavedMessage, @NonNull PreviewCircleSelectImageView blendedPreivew,
      @NonNull TextView blendedSavedMessage, @NonNull ConstraintLayout blockingOverlay,
      @NonNull TextView feedbackButton, @NonNull ProgressBar progressBar,
      @NonNull ImageButton purchaseBtn, @NonNull ChooseButton saveLocallyButton,
      @NonNull TextView saveProgressText, @NonNull ImageButton settingsImgBtn,
      @NonNull ChooseButton shareButton, @NonNull TextView startOverButton,
      @NonNull TextView startSameImageButton, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.backButton = backButton;
    this.backgroundlessPreview = backgroundlessPreview;
    this.bglessSavedMessage = bglessSavedMessage;
    this.blendedPreivew = blendedPreivew;
    this.blendedSavedMessage = blendedSavedMessage;
    this.blockingOverlay = blockingOverlay;
    this.feedbackButton = feedbackButton;
    this.progressBar = progressBar;
    this.purchaseBtn = purchaseBtn;
    this.saveLocallyButton = saveLocallyButton;
    this.saveProgressText = saveProgressText;
    this.settingsImgBtn = settingsImgBtn;
    this.shareButton = shareButton;
    this.startOverButton = startOverButton;
    this.startSameImageButton = startSameImageButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root comes back detached and its layout_ attributes are not
   * resolved against any container.
   */
  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here and attaches below: with true, inflate would return the parent instead of
    // this layout's root, and the cast in bind would then apply to the wrong view.
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id still set to the failed lookup. The lookups run from
    // ad_banner to toolbar, so the error names the first absent id in that order.
    missingId: {
      id = R.id.ad_banner;
      // A null result means no view under rootView has this id. A view that has the id but a
      // different class throws ClassCastException at this assignment instead.
      TextView adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backgroundless_preview;
      PreviewCircleSelectImageView backgroundlessPreview = ViewBindings.findChildViewById(rootView, id);
      if (backgroundlessPreview == null) {
        break missingId;
      }

      id = R.id.bgless_saved_message;
      TextView bglessSavedMessage = ViewBindings.findChildViewById(rootView, id);
      if (bglessSavedMessage == null) {
        break missingId;
      }

      id = R.id.blended_preivew;
      PreviewCircleSelectImageView blendedPreivew = ViewBindings.findChildViewById(rootView, id);
      if (blendedPreivew == null) {
        break missingId;
      }

      id = R.id.blended_saved_message;
      TextView blendedSavedMessage = ViewBindings.findChildViewById(rootView, id);
      if (blendedSavedMessage == null) {
        break missingId;
      }

      id = R.id.blocking_overlay;
      ConstraintLayout blockingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (blockingOverlay == null) {
        break missingId;
      }

      id = R.id.feedback_button;
      TextView feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.purchase_btn;
      ImageButton purchaseBtn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseBtn == null) {
        break missingId;
      }

      id = R.id.save_locally_button;
      ChooseButton saveLocallyButton = ViewBindings.findChildViewById(rootView, id);
      if (saveLocallyButton == null) {
        break missingId;
      }

      id = R.id.save_progress_text;
      TextView saveProgressText = ViewBindings.findChildViewById(rootView, id);
      if (saveProgressText == null) {
        break missingId;
      }

      id = R.id.settings_img_btn;
      ImageButton settingsImgBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsImgBtn == null) {
        break missingId;
      }

      id = R.id.share_button;
      ChooseButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.start_over_button;
      TextView startOverButton = ViewBindings.findChildViewById(rootView, id);
      if (startOverButton == null) {
        break missingId;
      }

      id = R.id.start_same_image_button;
      TextView startSameImageButton = ViewBindings.findChildViewById(rootView, id);
      if (startSameImageButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentShareBinding((ConstraintLayout) rootView, adBanner, backButton,
          backgroundlessPreview, bglessSavedMessage, blendedPreivew, blendedSavedMessage,
          blockingOverlay, feedbackButton, progressBar, purchaseBtn, saveLocallyButton,
          saveProgressText, settingsImgBtn, shareButton, startOverButton, startSameImageButton,
          toolbar);
    }
    // Converts the failed id into a readable name of the form package:id/entry for the exception
    // message that follows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

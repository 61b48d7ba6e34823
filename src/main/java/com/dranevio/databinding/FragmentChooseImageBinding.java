/*
 * Exposes the image-choosing screen's fifteen child views and its ConstraintLayout root as final
 * typed fields. inflate turns fragment_choose_image into a view tree and passes it to bind. bind
 * resolves each child by ID in a fixed order and aborts with a NullPointerException naming the
 * first one it cannot find. Otherwise it hands all of them to the private constructor; two of the
 * fields use the app's ChooseButton type.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;
import com.dranevio.presentation.customview.ChooseButton;

public final class FragmentChooseImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adBanner;

  @NonNull
  public final ConstraintLayout batchModeLayout;

  @NonNull
  public final ConstraintLayout blockingOverlay;

  /**
   * cameraBtn and galleryBtn share the ChooseButton type, so only the IDs camera_btn and
   * gallery_btn in bind tell them apart.
   */
  @NonNull
  public final ChooseButton cameraBtn;

  @NonNull
  public final ChooseButton galleryBtn;

  @NonNull
  public final ImageView ivBatch;

  @NonNull
  public final ImageView ivBatchCrown;

  @NonNull
  public final ImageView ivTemplate;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton purchaseBtn;

  @NonNull
  public final ImageButton settingsImgBtn;

  @NonNull
  public final ConstraintLayout templateLayout;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final AppCompatTextView tvBatch;

  @NonNull
  public final AppCompatTextView tvTemplate;

  /**
   * Called only from bind, with the resolved children in declaration order. Several parameters
   * share types (two ChooseButtons, three ImageViews, four ConstraintLayouts besides the root), so
   * the compiler would not catch a swap.
   */
  private FragmentChooseImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView adBanner, @NonNull ConstraintLayout batchModeLayout,
      @NonNull ConstraintLayout blockingOverlay, @NonNull ChooseButton cameraBtn,
      @NonNull ChooseButton galleryBtn, @NonNull ImageView ivBatch, @NonNull ImageView ivBatchCrown,
      @NonNull ImageView ivTemplate, @NonNull ProgressBar progressBar,
      @NonNull ImageButton purchaseBtn, @NonNull ImageButton settingsImgBtn,
      @NonNull ConstraintLayout templateLayout, @NonNull ConstraintLayout toolbar,
      @NonNull AppCompatTextView tvBatch, @NonNull AppCompatTextView tvTemplate) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.batchModeLayout = batchModeLayout;
    this.blockingOverlay = blockingOverlay;
    this.cameraBtn = cameraBtn;
    this.galleryBtn = galleryBtn;
    this.ivBatch = ivBatch;
    this.ivBatchCrown = ivBatchCrown;
    this.ivTemplate = ivTemplate;
    this.progressBar = progressBar;
    this.purchaseBtn = purchaseBtn;
    this.settingsImgBtn = settingsImgBtn;
    this.templateLayout = templateLayout;
    this.toolbar = toolbar;
    this.tvBatch = tvBatch;
    this.tvTemplate = tvTemplate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that was passed to bind, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentChooseImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent, so the inflated root receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so the returned view is this layout's root. With attachToParent
    // true the root is added to parent next, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_choose_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseImageBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Every break jumps past the return to the error lines after this block; the block cannot end
    // normally because it ends in a return.
    missingId: {
      id = R.id.ad_banner;
      TextView adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.batch_mode_layout;
      ConstraintLayout batchModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (batchModeLayout == null) {
        break missingId;
      }

      id = R.id.blocking_overlay;
      ConstraintLayout blockingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (blockingOverlay == null) {
        break missingId;
      }

      id = R.id.camera_btn;
      ChooseButton cameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraBtn == null) {
        break missingId;
      }

      id = R.id.gallery_btn;
      ChooseButton galleryBtn = ViewBindings.findChildViewById(rootView, id);
      if (galleryBtn == null) {
        break missingId;
      }

      // Field names are camelCase while the IDs mix ivBatch and iv_batch_crown, so renaming a
      // field does not change which ID is looked up.
      id = R.id.ivBatch;
      ImageView ivBatch = ViewBindings.findChildViewById(rootView, id);
      if (ivBatch == null) {
        break missingId;
      }

      id = R.id.iv_batch_crown;
      ImageView ivBatchCrown = ViewBindings.findChildViewById(rootView, id);
      if (ivBatchCrown == null) {
        break missingId;
      }

      id = R.id.ivTemplate;
      ImageView ivTemplate = ViewBindings.findChildViewById(rootView, id);
      if (ivTemplate == null) {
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

      id = R.id.settings_img_btn;
      ImageButton settingsImgBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsImgBtn == null) {
        break missingId;
      }

      id = R.id.template_layout;
      ConstraintLayout templateLayout = ViewBindings.findChildViewById(rootView, id);
      if (templateLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBatch;
      AppCompatTextView tvBatch = ViewBindings.findChildViewById(rootView, id);
      if (tvBatch == null) {
        break missingId;
      }

      id = R.id.tvTemplate;
      AppCompatTextView tvTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplate == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups return non-null; the root cast here throws
      // ClassCastException if the root is some other view type.
      return new FragmentChooseImageBinding((ConstraintLayout) rootView, adBanner, batchModeLayout,
          blockingOverlay, cameraBtn, galleryBtn, ivBatch, ivBatchCrown, ivTemplate, progressBar,
          purchaseBtn, settingsImgBtn, templateLayout, toolbar, tvBatch, tvTemplate);
    }
    // For example, if camera_btn is absent, the three earlier lookups succeed, the break leaves id
    // at R.id.camera_btn, and the exception text ends with id/camera_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

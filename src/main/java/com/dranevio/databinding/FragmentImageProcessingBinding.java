/*
 * Binds the image processing screen's layout to twenty-seven typed final fields. These cover
 * lists, buttons, progress views, overlays and a PreviewCircleImageView. Either inflate overload
 * inflates R.layout.fragment_image_processing and hands the root to bind. bind resolves every
 * required child by ID in a fixed order and constructs the binding only once all are present.
 * Otherwise it throws a NullPointerException naming the first ID it could not find. getRoot
 * exposes the root ConstraintLayout for use as the screen's content view.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;
import com.dranevio.presentation.PreviewCircleImageView;

/**
 * The private constructor means instances exist only through bind, so no field of a returned
 * binding is ever null.
 */
public final class FragmentImageProcessingBinding implements ViewBinding {
  /**
   * Holds the view given to bind after it has been cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout animationContainer;

  @NonNull
  public final RecyclerView backgrounds;

  @NonNull
  public final LinearLayoutCompat batchModeLayout;

  @NonNull
  public final ConstraintLayout blocking;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final LinearLayoutCompat cropDimensionLayout;

  @NonNull
  public final ImageButton cropRotateBtn;

  @NonNull
  public final RecyclerView imageList;

  /**
   * This field is declared with the app's own view class, so the layout must use that class for
   * this ID, not a plain ImageView.
   */
  @NonNull
  public final PreviewCircleImageView initialPreview;

  @NonNull
  public final ImageView ivBatchPremium;

  @NonNull
  public final ImageView ivCropPremium;

  @NonNull
  public final FrameLayout opacityPattern;

  @NonNull
  public final ProgressBar processingBar;

  @NonNull
  public final ImageView processingImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView progressLine;

  @NonNull
  public final ImageButton purchaseBtn;

  @NonNull
  public final TextView saveProgressText;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView stopProgressBtn;

  @NonNull
  public final FrameLayout swipeContainer;

  @NonNull
  public final AppCompatTextView swipeMessage;

  @NonNull
  public final RecyclerView themesList;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final FrameLayout watermarkClickPlace;

  @NonNull
  public final FrameLayout workArea;

  /**
   * Copies each argument into its field without validation; bind guarantees that all of them are
   * non-null before calling.
   */
  private FragmentImageProcessingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout animationContainer, @NonNull RecyclerView backgrounds,
      @NonNull LinearLayoutCompat batchModeLayout, @NonNull ConstraintLayout blocking,
      @NonNull ImageButton closeButton, @NonNull LinearLayoutCompat cropDimensionLayout,
      @NonNull ImageButton cropRotateBtn, @NonNull RecyclerView imageList,
      @NonNull PreviewCircleImageView initialPreview, @NonNull ImageView ivBatchPremium,
      @NonNull ImageView ivCropPremium, @NonNull FrameLayout opacityPattern,
      @NonNull ProgressBar processingBar, @NonNull ImageView processingImage,
      @NonNull ProgressBar progressBar, @NonNull ImageView progressLine,
      @NonNull ImageButton purchaseBtn, @NonNull TextView saveProgressText,
      @NonNull ImageButton shareButton, @NonNull TextView stopProgressBtn,
      @NonNull FrameLayout swipeContainer, @NonNull AppCompatTextView swipeMessage,
      @NonNull RecyclerView themesList, @NonNull ConstraintLayout toolbar,
      @NonNull TextView toolbarTitle, @NonNull FrameLayout watermarkClickPlace,
      @NonNull FrameLayout workArea) {
    this.rootView = rootView;
    this.animationContainer = animationContainer;
    this.backgrounds = backgrounds;
    this.batchModeLayout = batchModeLayout;
    this.blocking = blocking;
    this.closeButton = closeButton;
    this.cropDimensionLayout = cropDimensionLayout;
    this.cropRotateBtn = cropRotateBtn;
    this.imageList = imageList;
    this.initialPreview = initialPreview;
    this.ivBatchPremium = ivBatchPremium;
    this.ivCropPremium = ivCropPremium;
    this.opacityPattern = opacityPattern;
    this.processingBar = processingBar;
    this.processingImage = processingImage;
    this.progressBar = progressBar;
    this.progressLine = progressLine;
    this.purchaseBtn = purchaseBtn;
    this.saveProgressText = saveProgressText;
    this.shareButton = shareButton;
    this.stopProgressBtn = stopProgressBtn;
    this.swipeContainer = swipeContainer;
    this.swipeMessage = swipeMessage;
    this.themesList = themesList;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.watermarkClickPlace = watermarkClickPlace;
    this.workArea = workArea;
  }

  /**
   * Returns the layout root, the same object the inflate methods produced.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching. The caller gets a detached view tree and must
   * add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentImageProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only while attachToParent is false; with true, the addView call on a
   * null parent throws NullPointerException.
   */
  @NonNull
  public static FragmentImageProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root rather than the parent, which is
    // what bind must receive. The parent, when given, still takes part in the inflation. Attaching
    // happens afterwards in a separate step.
    View root = inflater.inflate(R.layout.fragment_image_processing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the IDs in alphabetical order. For example, if both swipe_message and work_area were
   * absent, the lookup of swipe_message fails first. The error would then name swipe_message, and
   * work_area would never be checked.
   */
  @NonNull
  public static FragmentImageProcessingBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw. At that
    // point id still holds the ID whose lookup came back null.
    missingId: {
      id = R.id.animation_container;
      // The lookup's result is cast to the variable's type on assignment. A view found under this
      // ID but of a different class throws ClassCastException here, not the missing-view error.
      FrameLayout animationContainer = ViewBindings.findChildViewById(rootView, id);
      if (animationContainer == null) {
        break missingId;
      }

      id = R.id.backgrounds;
      RecyclerView backgrounds = ViewBindings.findChildViewById(rootView, id);
      if (backgrounds == null) {
        break missingId;
      }

      id = R.id.batch_mode_layout;
      LinearLayoutCompat batchModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (batchModeLayout == null) {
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

      id = R.id.crop_dimension_layout;
      LinearLayoutCompat cropDimensionLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropDimensionLayout == null) {
        break missingId;
      }

      id = R.id.crop_rotate_btn;
      ImageButton cropRotateBtn = ViewBindings.findChildViewById(rootView, id);
      if (cropRotateBtn == null) {
        break missingId;
      }

      id = R.id.image_list;
      RecyclerView imageList = ViewBindings.findChildViewById(rootView, id);
      if (imageList == null) {
        break missingId;
      }

      // This lookup succeeds only if the view under initial_preview is an instance of
      // PreviewCircleImageView or a subclass of it.
      id = R.id.initial_preview;
      PreviewCircleImageView initialPreview = ViewBindings.findChildViewById(rootView, id);
      if (initialPreview == null) {
        break missingId;
      }

      id = R.id.iv_batch_premium;
      ImageView ivBatchPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivBatchPremium == null) {
        break missingId;
      }

      id = R.id.iv_crop_premium;
      ImageView ivCropPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivCropPremium == null) {
        break missingId;
      }

      id = R.id.opacity_pattern;
      FrameLayout opacityPattern = ViewBindings.findChildViewById(rootView, id);
      if (opacityPattern == null) {
        break missingId;
      }

      id = R.id.processing_bar;
      ProgressBar processingBar = ViewBindings.findChildViewById(rootView, id);
      if (processingBar == null) {
        break missingId;
      }

      id = R.id.processing_image;
      ImageView processingImage = ViewBindings.findChildViewById(rootView, id);
      if (processingImage == null) {
        break missingId;
      }

      // progress_bar and processing_bar are separate IDs, and both must be present. Removing
      // either one from the layout makes bind throw.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_line;
      ImageView progressLine = ViewBindings.findChildViewById(rootView, id);
      if (progressLine == null) {
        break missingId;
      }

      id = R.id.purchase_btn;
      ImageButton purchaseBtn = ViewBindings.findChildViewById(rootView, id);
      if (purchaseBtn == null) {
        break missingId;
      }

      id = R.id.save_progress_text;
      TextView saveProgressText = ViewBindings.findChildViewById(rootView, id);
      if (saveProgressText == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.stop_progress_btn;
      TextView stopProgressBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopProgressBtn == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      FrameLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.swipe_message;
      AppCompatTextView swipeMessage = ViewBindings.findChildViewById(rootView, id);
      if (swipeMessage == null) {
        break missingId;
      }

      id = R.id.themes_list;
      RecyclerView themesList = ViewBindings.findChildViewById(rootView, id);
      if (themesList == null) {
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

      // This is the last of the twenty-seven required lookups; reaching the return below means
      // every view was found.
      id = R.id.work_area;
      FrameLayout workArea = ViewBindings.findChildViewById(rootView, id);
      if (workArea == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException. The argument order must match the constructor's parameter order
      // exactly. Many parameters share a type, such as several FrameLayouts, ImageViews and
      // RecyclerViews, so a swap would still compile but would wire the wrong views.
      return new FragmentImageProcessingBinding((ConstraintLayout) rootView, animationContainer,
          backgrounds, batchModeLayout, blocking, closeButton, cropDimensionLayout, cropRotateBtn,
          imageList, initialPreview, ivBatchPremium, ivCropPremium, opacityPattern, processingBar,
          processingImage, progressBar, progressLine, purchaseBtn, saveProgressText, shareButton,
          stopProgressBtn, swipeContainer, swipeMessage, themesList, toolbar, toolbarTitle,
          watermarkClickPlace, workArea);
    }
    // Converts the failing numeric ID into its full resource name, in the package:id/name form, so
    // the message identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown rather than null returned, so callers never receive a binding with
    // some views missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

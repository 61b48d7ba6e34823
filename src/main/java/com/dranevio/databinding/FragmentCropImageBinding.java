/*
 * Wraps the crop-image screen's eleven child views, including two RecyclerViews and a FrameLayout
 * container, in final typed fields alongside the ConstraintLayout root. inflate builds
 * fragment_crop_image and passes the tree to bind, which looks the children up by ID one after
 * another. The first absent ID aborts binding with a NullPointerException naming it; success
 * yields an instance whose fields are all non-null.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

public final class FragmentCropImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton acceptButton;

  @NonNull
  public final ConstraintLayout blocking;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Only the FrameLayout itself is bound; views later added inside it are not reachable through
   * this class.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * optionView and resizeImageList are both RecyclerViews, told apart only by the IDs optionView
   * and resize_image_list in bind.
   */
  @NonNull
  public final RecyclerView optionView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView resizeImageList;

  @NonNull
  public final ConstraintLayout resizeLayout;

  @NonNull
  public final TextView saveProgressText;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Private, and bind passes its arguments by position. With two ImageButtons, three
   * ConstraintLayouts, two RecyclerViews and two TextViews among them, a reordering would still
   * compile.
   */
  private FragmentCropImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton acceptButton, @NonNull ConstraintLayout blocking,
      @NonNull ImageButton closeButton, @NonNull FrameLayout fragmentContainer,
      @NonNull RecyclerView optionView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView resizeImageList, @NonNull ConstraintLayout resizeLayout,
      @NonNull TextView saveProgressText, @NonNull ConstraintLayout toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.blocking = blocking;
    this.closeButton = closeButton;
    this.fragmentContainer = fragmentContainer;
    this.optionView = optionView;
    this.progressBar = progressBar;
    this.resizeImageList = resizeImageList;
    this.resizeLayout = resizeLayout;
    this.saveProgressText = saveProgressText;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCropImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root has no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCropImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the return value as this layout's root, where true would return
    // the parent instead. Attachment, if requested, follows through addView and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_crop_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropImageBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID so a missing view can be reported by name.
    int id;
    // The block can only be left by a break, since its last statement returns; falling out of it
    // means a lookup returned null.
    missingId: {
      id = R.id.accept_button;
      // The generic lookup casts to the declared variable type, so a view of another class under
      // accept_button throws ClassCastException here rather than being reported as missing.
      ImageButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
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

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.optionView;
      RecyclerView optionView = ViewBindings.findChildViewById(rootView, id);
      if (optionView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resize_image_list;
      RecyclerView resizeImageList = ViewBindings.findChildViewById(rootView, id);
      if (resizeImageList == null) {
        break missingId;
      }

      id = R.id.resize_layout;
      ConstraintLayout resizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (resizeLayout == null) {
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

      // The root is cast only now, after all eleven children are found.
      return new FragmentCropImageBinding((ConstraintLayout) rootView, acceptButton, blocking,
          closeButton, fragmentContainer, optionView, progressBar, resizeImageList, resizeLayout,
          saveProgressText, toolbar, toolbarTitle);
    }
    // For example, with accept_button and blocking present but close_button absent, id is
    // R.id.close_button here and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

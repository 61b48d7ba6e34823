/*
 * Gives typed access to the processing image item layout: a ConstraintLayout root holding an
 * animation FrameLayout and two ImageViews. inflate builds the tree from
 * R.layout.processing_image_item and delegates to bind. bind looks up the three children in a
 * fixed order and constructs the binding only when all are present. Callers then read the final
 * fields instead of searching the tree themselves.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

public final class ProcessingImageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout animationContainer;

  @NonNull
  public final ImageView ivProcessingImage;

  @NonNull
  public final ImageView progressLine;

  private ProcessingImageItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout animationContainer, @NonNull ImageView ivProcessingImage,
      @NonNull ImageView progressLine) {
    this.rootView = rootView;
    this.animationContainer = animationContainer;
    this.ivProcessingImage = ivProcessingImage;
    this.progressLine = progressLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProcessingImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProcessingImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the item root itself, not the parent.
    // Attaching, when requested, happens in the next step.
    View root = inflater.inflate(R.layout.processing_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProcessingImageItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Lookups run in the order animation_container, ivProcessingImage, progressLine. If both image
    // views are missing, the exception names ivProcessingImage, because the search stops there.
    missingId: {
      id = R.id.animation_container;
      FrameLayout animationContainer = ViewBindings.findChildViewById(rootView, id);
      if (animationContainer == null) {
        break missingId;
      }

      id = R.id.ivProcessingImage;
      ImageView ivProcessingImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProcessingImage == null) {
        break missingId;
      }

      id = R.id.progressLine;
      ImageView progressLine = ViewBindings.findChildViewById(rootView, id);
      if (progressLine == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout, matching the type of the rootView
      // field. Any other root throws ClassCastException.
      return new ProcessingImageItemBinding((ConstraintLayout) rootView, animationContainer,
          ivProcessingImage, progressLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

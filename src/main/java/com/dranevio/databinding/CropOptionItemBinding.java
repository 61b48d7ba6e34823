/*
 * Holds typed references to the views of the crop_option_item layout, so callers do not need
 * repeated findViewById calls. Either inflate overload builds the view tree and passes it to bind.
 * bind looks up each child by ID and fails with a named error if one is absent; otherwise it
 * builds the immutable holder. The root view itself also serves as the clCropOption field.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.dranevio.R;

public final class CropOptionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind casts the root rather than looking it up among its children.
   */
  @NonNull
  public final ConstraintLayout clCropOption;

  @NonNull
  public final ShapeableImageView ivOption;

  @NonNull
  public final AppCompatTextView tvOption;

  private CropOptionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCropOption, @NonNull ShapeableImageView ivOption,
      @NonNull AppCompatTextView tvOption) {
    this.rootView = rootView;
    this.clCropOption = clCropOption;
    this.ivOption = ivOption;
    this.tvOption = tvOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand lets a non-null parent supply layout params during
    // inflation while attachment is left for later. With attachToParent true, the parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.crop_option_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropOptionItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID so a missing view can be reported by name.
    int id;
    missingId: {
      ConstraintLayout clCropOption = (ConstraintLayout) rootView;

      id = R.id.ivOption;
      ShapeableImageView ivOption = ViewBindings.findChildViewById(rootView, id);
      if (ivOption == null) {
        break missingId;
      }

      id = R.id.tvOption;
      AppCompatTextView tvOption = ViewBindings.findChildViewById(rootView, id);
      if (tvOption == null) {
        break missingId;
      }

      return new CropOptionItemBinding((ConstraintLayout) rootView, clCropOption, ivOption,
          tvOption);
    }
    // Reached only through a break, so id holds the first lookup that failed; getResourceName
    // gives it in package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

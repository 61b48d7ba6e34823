/*
 * Exposes the three child views of one background preview cell, border, freeImageBorder and
 * preview, as typed fields over a FrameLayout root. inflate always inflates unattached, adds the
 * root to parent itself when asked, then hands the root to bind. bind looks each child up by ID in
 * a fixed order and either builds the binding or throws, naming the first ID it could not find.
 * The fields are final, so a binding stays tied to one inflated cell for its whole life.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

/**
 * Binding for background_preview_item: border, freeImageBorder and preview under a FrameLayout
 * root, all required.
 */
public final class BackgroundPreviewItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View border;

  @NonNull
  public final TextView freeImageBorder;

  @NonNull
  public final ImageView preview;

  private BackgroundPreviewItemBinding(@NonNull FrameLayout rootView, @NonNull View border,
      @NonNull TextView freeImageBorder, @NonNull ImageView preview) {
    this.rootView = rootView;
    this.border = border;
    this.freeImageBorder = freeImageBorder;
    this.preview = preview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundPreviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundPreviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the item root rather than parent. parent is used only for
    // layout params, and attaching is done below.
    View root = inflater.inflate(R.layout.background_preview_item, parent, false);
    // A null parent with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundPreviewItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // Lookups run border, free_image_border, preview. If both border and preview are missing,
      // the message names border.
      id = R.id.border;
      View border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.free_image_border;
      TextView freeImageBorder = ViewBindings.findChildViewById(rootView, id);
      if (freeImageBorder == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a FrameLayout.
      return new BackgroundPreviewItemBinding((FrameLayout) rootView, border, freeImageBorder,
          preview);
    }
    // getResourceName turns the int ID back into its package:type/name form so the message is
    // readable. Only a break reaches this line, so id holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

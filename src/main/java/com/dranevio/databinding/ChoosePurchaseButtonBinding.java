/*
 * Binds the two pieces of a ChoosePurchaseButton built from a merge layout: a FrameLayout,
 * multipleMainLayout, and a plain View, singleLineView. inflate merges the layout into the given
 * parent and binds to that parent, so the binding's root is the caller's own button. bind checks
 * multiple_main_layout before single_line_view, so when both are absent the message names the
 * first.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

/**
 * Binding for choose_purchase_button, a merge layout: the chosen frame and the unchosen line
 * become children of the ChoosePurchaseButton they are inflated into, which is the root.
 */
public final class ChoosePurchaseButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout multipleMainLayout;

  @NonNull
  public final View singleLineView;

  private ChoosePurchaseButtonBinding(@NonNull View rootView,
      @NonNull FrameLayout multipleMainLayout, @NonNull View singleLineView) {
    this.rootView = rootView;
    this.multipleMainLayout = multipleMainLayout;
    this.singleLineView = singleLineView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoosePurchaseButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merge layout has no root of its own, so it can only be inflated into a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This is the attaching form of inflate. The merged children become parent's, and its return
    // value, parent, is ignored.
    inflater.inflate(R.layout.choose_purchase_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ChoosePurchaseButtonBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.multiple_main_layout;
      // The typed find casts to FrameLayout. A view with this ID of another type fails with
      // ClassCastException, not with the missing-ID message.
      FrameLayout multipleMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (multipleMainLayout == null) {
        break missingId;
      }

      id = R.id.single_line_view;
      // Declared as a plain View, so any view type with this ID is accepted.
      View singleLineView = ViewBindings.findChildViewById(rootView, id);
      if (singleLineView == null) {
        break missingId;
      }

      // rootView is the parent the views were merged into, so no cast is needed.
      return new ChoosePurchaseButtonBinding(rootView, multipleMainLayout, singleLineView);
    }
    // id is whichever lookup broke out, e.g. single_line_view when only the line is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

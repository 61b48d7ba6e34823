/*
 * Binds the four price texts that a merge layout places inside a ChoosePurchaseButton: discount,
 * discountDescription, priceDescription and priceTitle. inflate merges the layout into parent and
 * binds to parent, so getRoot returns the caller's view and the texts are its children. bind looks
 * the texts up in the order discount, discount_description, price_description, price_title. It
 * stops at the first gap and throws NullPointerException with that ID's resource name.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

/**
 * Binding for choose_purchase_button_inner_layout, a merge layout: the four price texts become
 * children of the ChoosePurchaseButton they are inflated into, which is the root.
 */
public final class ChoosePurchaseButtonInnerLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView discount;

  @NonNull
  public final TextView discountDescription;

  @NonNull
  public final TextView priceDescription;

  @NonNull
  public final TextView priceTitle;

  private ChoosePurchaseButtonInnerLayoutBinding(@NonNull View rootView,
      @NonNull TextView discount, @NonNull TextView discountDescription,
      @NonNull TextView priceDescription, @NonNull TextView priceTitle) {
    this.rootView = rootView;
    this.discount = discount;
    this.discountDescription = discountDescription;
    this.priceDescription = priceDescription;
    this.priceTitle = priceTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoosePurchaseButtonInnerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merge layout has no root of its own, so it can only be inflated into a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The attaching form of inflate moves the merged texts into parent. The view it returns is
    // parent and is not kept.
    inflater.inflate(R.layout.choose_purchase_button_inner_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ChoosePurchaseButtonInnerLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.discount;
      // Each lookup searches rootView's children, not rootView itself, so every ID must sit below
      // the root.
      TextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.discount_description;
      TextView discountDescription = ViewBindings.findChildViewById(rootView, id);
      if (discountDescription == null) {
        break missingId;
      }

      id = R.id.price_description;
      TextView priceDescription = ViewBindings.findChildViewById(rootView, id);
      if (priceDescription == null) {
        break missingId;
      }

      id = R.id.price_title;
      TextView priceTitle = ViewBindings.findChildViewById(rootView, id);
      if (priceTitle == null) {
        break missingId;
      }

      // rootView is the parent the views were merged into, so no cast is needed.
      return new ChoosePurchaseButtonInnerLayoutBinding(rootView, discount, discountDescription,
          priceDescription, priceTitle);
    }
    // id still holds the failing lookup, e.g. R.id.price_title when only that text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the custom_popup_layout, whose root is a CardView holding one RecyclerView, and exposes
 * both as typed fields. inflate builds the view tree and passes it to bind, which finds the
 * RecyclerView by ID or throws a NullPointerException naming the absent ID.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

public final class CustomPopupLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RecyclerView settingsMenuRecyclerview;

  private CustomPopupLayoutBinding(@NonNull CardView rootView,
      @NonNull RecyclerView settingsMenuRecyclerview) {
    this.rootView = rootView;
    this.settingsMenuRecyclerview = settingsMenuRecyclerview;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params; the explicit addView
    // below does the attaching. With attachToParent true, a null parent throws there.
    View root = inflater.inflate(R.layout.custom_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPopupLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.settings_menu_recyclerview;
      RecyclerView settingsMenuRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (settingsMenuRecyclerview == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a root that is not a CardView fails with
      // ClassCastException rather than the missing-view error.
      return new CustomPopupLayoutBinding((CardView) rootView, settingsMenuRecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

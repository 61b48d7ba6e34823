/*
 * Gives typed access to the views of the fragment_sky_tutorial layout: a ConstraintLayout root
 * plus nine child views, including a SeekBar and two AppCompatTextViews. inflate builds the view
 * tree and passes its root to bind; bind finds each child by id and returns a binding only when
 * all of them exist. A missing id makes bind throw, with the id's resource name in the message.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

public final class FragmentSkyTutorialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout clSlider;

  @NonNull
  public final ImageView ivLeft;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View ivLine;

  @NonNull
  public final ImageView ivOne;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivTwo;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final AppCompatTextView tvDesc;

  @NonNull
  public final AppCompatTextView tvGetStarted;

  private FragmentSkyTutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout clSlider, @NonNull ImageView ivLeft, @NonNull View ivLine,
      @NonNull ImageView ivOne, @NonNull ImageView ivRight, @NonNull ImageView ivTwo,
      @NonNull SeekBar seekBar, @NonNull AppCompatTextView tvDesc,
      @NonNull AppCompatTextView tvGetStarted) {
    this.rootView = rootView;
    this.clSlider = clSlider;
    this.ivLeft = ivLeft;
    this.ivLine = ivLine;
    this.ivOne = ivOne;
    this.ivRight = ivRight;
    this.ivTwo = ivTwo;
    this.seekBar = seekBar;
    this.tvDesc = tvDesc;
    this.tvGetStarted = tvGetStarted;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the root unattached, with no parent to resolve its layout_ attributes. The caller adds
   * it to a container itself.
   */
  @NonNull
  public static FragmentSkyTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSkyTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that the returned view is this layout's root and not the parent. Attaching,
    // if requested, happens on the next line, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sky_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSkyTutorialBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, break skips the return. The error path then reports the first missing id
    // in the order checked here, starting with clSlider.
    missingId: {
      id = R.id.clSlider;
      LinearLayout clSlider = ViewBindings.findChildViewById(rootView, id);
      if (clSlider == null) {
        break missingId;
      }

      id = R.id.ivLeft;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.ivLine;
      View ivLine = ViewBindings.findChildViewById(rootView, id);
      if (ivLine == null) {
        break missingId;
      }

      id = R.id.ivOne;
      ImageView ivOne = ViewBindings.findChildViewById(rootView, id);
      if (ivOne == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.ivTwo;
      ImageView ivTwo = ViewBindings.findChildViewById(rootView, id);
      if (ivTwo == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      AppCompatTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvGetStarted;
      AppCompatTextView tvGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (tvGetStarted == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentSkyTutorialBinding((ConstraintLayout) rootView, clSlider, ivLeft, ivLine,
          ivOne, ivRight, ivTwo, seekBar, tvDesc, tvGetStarted);
    }
    // Maps the failed id to its package:id/entry name for the message. bind leaves by this
    // exception whenever any lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

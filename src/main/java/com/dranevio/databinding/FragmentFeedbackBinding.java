/*
 * Binds the widgets of the feedback screen's layout to typed final fields, so callers reach each
 * view without doing their own lookups. Either inflate overload inflates
 * R.layout.fragment_feedback and passes the root to bind. bind looks up each required child by ID
 * in a fixed order and builds the object only when every lookup succeeds. If a view is not found,
 * the resource name of the first missing ID is thrown in a NullPointerException. getRoot then
 * hands back the root that bind was given.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dranevio.R;

/**
 * Instances come only from bind, because the constructor is private, so every field of a returned
 * binding already refers to a found view.
 */
public final class FragmentFeedbackBinding implements ViewBinding {
  /**
   * This is the same object that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatRadioButton badReviewRb;

  @NonNull
  public final ConstraintLayout blockingOverlay;

  @NonNull
  public final ImageButton closeImgBtn;

  @NonNull
  public final ImageButton doneImgBtn;

  @NonNull
  public final TextInputLayout emailTi;

  @NonNull
  public final TextInputEditText emailTied;

  @NonNull
  public final AppCompatEditText feedbackEdt;

  @NonNull
  public final AppCompatTextView feedbackMessage;

  @NonNull
  public final AppCompatRadioButton goodReviewRb;

  @NonNull
  public final AppCompatCheckBox imageAttachmentChkbx;

  @NonNull
  public final AppCompatTextView improvementMessage;

  @NonNull
  public final AppCompatRadioButton normalReviewImgRb;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioGroup reviewRg;

  @NonNull
  public final TextView saveProgressText;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Stores the references as given, without checking them; bind has already rejected null for each
   * one.
   */
  private FragmentFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatRadioButton badReviewRb, @NonNull ConstraintLayout blockingOverlay,
      @NonNull ImageButton closeImgBtn, @NonNull ImageButton doneImgBtn,
      @NonNull TextInputLayout emailTi, @NonNull TextInputEditText emailTied,
      @NonNull AppCompatEditText feedbackEdt, @NonNull AppCompatTextView feedbackMessage,
      @NonNull AppCompatRadioButton goodReviewRb,
      @NonNull AppCompatCheckBox imageAttachmentChkbx,
      @NonNull AppCompatTextView improvementMessage,
      @NonNull AppCompatRadioButton normalReviewImgRb, @NonNull ProgressBar progressBar,
      @NonNull RadioGroup reviewRg, @NonNull TextView saveProgressText,
      @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.badReviewRb = badReviewRb;
    this.blockingOverlay = blockingOverlay;
    this.closeImgBtn = closeImgBtn;
    this.doneImgBtn = doneImgBtn;
    this.emailTi = emailTi;
    this.emailTied = emailTied;
    this.feedbackEdt = feedbackEdt;
    this.feedbackMessage = feedbackMessage;
    this.goodReviewRb = goodReviewRb;
    this.imageAttachmentChkbx = imageAttachmentChkbx;
    this.improvementMessage = improvementMessage;
    this.normalReviewImgRb = normalReviewImgRb;
    this.progressBar = progressBar;
    this.reviewRg = reviewRg;
    this.saveProgressText = saveProgressText;
    this.toolbar = toolbar;
  }

  /**
   * Returns the inflated layout root, which is the view a fragment would return as its content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the result is a detached view tree.
   */
  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because it is dereferenced directly to
   * add the view.
   */
  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. This makes it return the layout root rather than
    // the parent, and bind needs that root. Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the IDs in a fixed order that is alphabetical by ID. The first missing one decides the
   * error: if both progress_bar and toolbar are absent, the message names progress_bar.
   */
  @NonNull
  public static FragmentFeedbackBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported.
    int id;
    // The labeled block lets any failed lookup jump straight past the return to the throw, with id
    // still holding the ID that failed.
    missingId: {
      id = R.id.bad_review_rb;
      // The returned view is cast to the declared type on assignment, so a view with this ID but
      // of another class fails here with ClassCastException rather than being reported as missing.
      AppCompatRadioButton badReviewRb = ViewBindings.findChildViewById(rootView, id);
      if (badReviewRb == null) {
        break missingId;
      }

      id = R.id.blocking_overlay;
      ConstraintLayout blockingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (blockingOverlay == null) {
        break missingId;
      }

      id = R.id.close_img_btn;
      ImageButton closeImgBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeImgBtn == null) {
        break missingId;
      }

      id = R.id.done_img_btn;
      ImageButton doneImgBtn = ViewBindings.findChildViewById(rootView, id);
      if (doneImgBtn == null) {
        break missingId;
      }

      id = R.id.email_ti;
      TextInputLayout emailTi = ViewBindings.findChildViewById(rootView, id);
      if (emailTi == null) {
        break missingId;
      }

      id = R.id.email_tied;
      TextInputEditText emailTied = ViewBindings.findChildViewById(rootView, id);
      if (emailTied == null) {
        break missingId;
      }

      id = R.id.feedback_edt;
      AppCompatEditText feedbackEdt = ViewBindings.findChildViewById(rootView, id);
      if (feedbackEdt == null) {
        break missingId;
      }

      id = R.id.feedback_message;
      AppCompatTextView feedbackMessage = ViewBindings.findChildViewById(rootView, id);
      if (feedbackMessage == null) {
        break missingId;
      }

      id = R.id.good_review_rb;
      AppCompatRadioButton goodReviewRb = ViewBindings.findChildViewById(rootView, id);
      if (goodReviewRb == null) {
        break missingId;
      }

      id = R.id.image_attachment_chkbx;
      AppCompatCheckBox imageAttachmentChkbx = ViewBindings.findChildViewById(rootView, id);
      if (imageAttachmentChkbx == null) {
        break missingId;
      }

      id = R.id.improvement_message;
      AppCompatTextView improvementMessage = ViewBindings.findChildViewById(rootView, id);
      if (improvementMessage == null) {
        break missingId;
      }

      id = R.id.normal_review_img_rb;
      AppCompatRadioButton normalReviewImgRb = ViewBindings.findChildViewById(rootView, id);
      if (normalReviewImgRb == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.review_rg;
      RadioGroup reviewRg = ViewBindings.findChildViewById(rootView, id);
      if (reviewRg == null) {
        break missingId;
      }

      id = R.id.save_progress_text;
      TextView saveProgressText = ViewBindings.findChildViewById(rootView, id);
      if (saveProgressText == null) {
        break missingId;
      }

      // This is the last required view; passing this check means all sixteen were found.
      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentFeedbackBinding((ConstraintLayout) rootView, badReviewRb,
          blockingOverlay, closeImgBtn, doneImgBtn, emailTi, emailTied, feedbackEdt,
          feedbackMessage, goodReviewRb, imageAttachmentChkbx, improvementMessage,
          normalReviewImgRb, progressBar, reviewRg, saveProgressText, toolbar);
    }
    // getResourceName turns the numeric ID back into its full name, in the package:id/name form,
    // for example one ending in id/feedback_edt, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never get a half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

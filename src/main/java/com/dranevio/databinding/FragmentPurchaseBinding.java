/*
 * Gives typed access to the views of the fragment_purchase layout: a RelativeLayout root plus 31
 * child views of several widget types. A caller either uses one of the two inflate overloads,
 * which create the view tree and hand its root to bind, or passes an already inflated root
 * straight to bind. bind looks up every child id in a fixed order and then calls the private
 * constructor, so a binding that is returned has no null fields. If a view is missing, bind throws
 * an exception instead of returning.
 */
package com.dranevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dranevio.R;

/**
 * Instances come only from bind, because the constructor is private. The fields are final, so each
 * reference stays fixed for the life of the binding, while the views it points at stay mutable.
 */
public final class FragmentPurchaseBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the view it is given to RelativeLayout before it stores it
   * here.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field holds a child found under the root and is named after its layout id in camel
   * case, e.g. cl_monthly_purchase becomes clMonthlyPurchase. bind checks each one for null before
   * it builds the binding.
   */
  @NonNull
  public final ConstraintLayout clMonthlyPurchase;

  @NonNull
  public final ConstraintLayout clYearlyPurchase;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final AppCompatImageView ivMonth;

  @NonNull
  public final AppCompatImageView ivYear;

  @NonNull
  public final ConstraintLayout llTrialDesc;

  @NonNull
  public final TextView monthPrice;

  @NonNull
  public final TextView monthText;

  @NonNull
  public final CardView monthlyPurchaseButton;

  @NonNull
  public final TextView offerText;

  @NonNull
  public final TextView optionTitle;

  /**
   * Nothing in this binding sets an adapter or a layout manager on this RecyclerView. The caller
   * has to attach both before the list can lay out any items.
   */
  @NonNull
  public final RecyclerView optionsList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout purchaseSubmitButton;

  @NonNull
  public final TextView purchaseTitle;

  @NonNull
  public final ConstraintLayout purchaseView;

  @NonNull
  public final TextView restoreText;

  @NonNull
  public final AppCompatCheckBox switcher;

  @NonNull
  public final TextView textPolicyDesc;

  @NonNull
  public final TextView textPrivacy;

  @NonNull
  public final TextView textTerms;

  @NonNull
  public final TextView trialDescriptionOne;

  @NonNull
  public final TextView trialDescriptionThree;

  @NonNull
  public final TextView trialDescriptionTwo;

  @NonNull
  public final TextView trialText;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvMonthText;

  @NonNull
  public final TextView tvPerYear;

  @NonNull
  public final TextView tvYear;

  @NonNull
  public final TextView yearText;

  @NonNull
  public final CardView yearlyPurchaseButton;

  private FragmentPurchaseBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout clMonthlyPurchase, @NonNull ConstraintLayout clYearlyPurchase,
      @NonNull ImageButton closeButton, @NonNull AppCompatImageView ivMonth,
      @NonNull AppCompatImageView ivYear, @NonNull ConstraintLayout llTrialDesc,
      @NonNull TextView monthPrice, @NonNull TextView monthText, @NonNull CardView monthlyPurchaseButton,
      @NonNull TextView offerText, @NonNull TextView optionTitle, @NonNull RecyclerView optionsList,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout purchaseSubmitButton,
      @NonNull TextView purchaseTitle, @NonNull ConstraintLayout purchaseView,
      @NonNull TextView restoreText, @NonNull AppCompatCheckBox switcher,
      @NonNull TextView textPolicyDesc, @NonNull TextView textPrivacy, @NonNull TextView textTerms,
      @NonNull TextView trialDescriptionOne, @NonNull TextView trialDescriptionThree,
      @NonNull TextView trialDescriptionTwo, @NonNull TextView trialText, @NonNull TextView tvMonth,
      @NonNull TextView tvMonthText, @NonNull TextView tvPerYear, @NonNull TextView tvYear,
      @NonNull TextView yearText, @NonNull CardView yearlyPurchaseButton) {
    this.rootView = rootView;
    this.clMonthlyPurchase = clMonthlyPurchase;
    this.clYearlyPurchase = clYearlyPurchase;
    this.closeButton = closeButton;
    this.ivMonth = ivMonth;
    this.ivYear = ivYear;
    this.llTrialDesc = llTrialDesc;
    this.monthPrice = monthPrice;
    this.monthText = monthText;
    this.monthlyPurchaseButton = monthlyPurchaseButton;
    this.offerText = offerText;
    this.optionTitle = optionTitle;
    this.optionsList = optionsList;
    this.progressBar = progressBar;
    this.purchaseSubmitButton = purchaseSubmitButton;
    this.purchaseTitle = purchaseTitle;
    this.purchaseView = purchaseView;
    this.restoreText = restoreText;
    this.switcher = switcher;
    this.textPolicyDesc = textPolicyDesc;
    this.textPrivacy = textPrivacy;
    this.textTerms = textTerms;
    this.trialDescriptionOne = trialDescriptionOne;
    this.trialDescriptionThree = trialDescriptionThree;
    this.trialDescriptionTwo = trialDescriptionTwo;
    this.trialText = trialText;
    this.tvMonth = tvMonth;
    this.tvMonthText = tvMonthText;
    this.tvPerYear = tvPerYear;
    this.tvYear = tvYear;
    this.yearText = yearText;
    this.yearlyPurchaseButton = yearlyPurchaseButton;
  }

  /**
   * Returns the root that was passed to bind. When inflate attached the view, this is the layout's
   * own root, not the parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is not attached and its layout_ attributes have no parent to
   * resolve against. The caller attaches the root later, e.g. by returning it as a fragment's
   * view.
   */
  @NonNull
  public static FragmentPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when the caller asked to attach. With true, LayoutInflater would return
    // the parent instead of the layout root, and bind would then search and cast the wrong view.
    // Passing parent still lets the root get layout params that match that parent.
    View root = inflater.inflate(R.layout.fragment_purchase, parent, false);
    // If attachToParent is true while parent is null, addView throws a NullPointerException. A
    // caller that wants the view attached must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurchaseBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Any break jumps past the return to the error path below. The lookups run in the order
    // written here, so only the first missing view is reported. E.g. if both close_button and
    // iv_month are absent, the message names close_button, because it is checked third and
    // iv_month fourth.
    missingId: {
      id = R.id.cl_monthly_purchase;
      // Returns null when no view under rootView has this id. The result is cast to the declared
      // type at this assignment, so a view of a different class with this id fails with
      // ClassCastException, not through the null path.
      ConstraintLayout clMonthlyPurchase = ViewBindings.findChildViewById(rootView, id);
      if (clMonthlyPurchase == null) {
        break missingId;
      }

      id = R.id.cl_yearly_purchase;
      ConstraintLayout clYearlyPurchase = ViewBindings.findChildViewById(rootView, id);
      if (clYearlyPurchase == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.iv_month;
      AppCompatImageView ivMonth = ViewBindings.findChildViewById(rootView, id);
      if (ivMonth == null) {
        break missingId;
      }

      id = R.id.iv_year;
      AppCompatImageView ivYear = ViewBindings.findChildViewById(rootView, id);
      if (ivYear == null) {
        break missingId;
      }

      id = R.id.ll_trial_desc;
      ConstraintLayout llTrialDesc = ViewBindings.findChildViewById(rootView, id);
      if (llTrialDesc == null) {
        break missingId;
      }

      id = R.id.month_price;
      TextView monthPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthPrice == null) {
        break missingId;
      }

      id = R.id.month_text;
      TextView monthText = ViewBindings.findChildViewById(rootView, id);
      if (monthText == null) {
        break missingId;
      }

      id = R.id.monthly_purchase_button;
      CardView monthlyPurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPurchaseButton == null) {
        break missingId;
      }

      id = R.id.offer_text;
      TextView offerText = ViewBindings.findChildViewById(rootView, id);
      if (offerText == null) {
        break missingId;
      }

      id = R.id.option_title;
      TextView optionTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionTitle == null) {
        break missingId;
      }

      id = R.id.options_list;
      RecyclerView optionsList = ViewBindings.findChildViewById(rootView, id);
      if (optionsList == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.purchase_submit_button;
      RelativeLayout purchaseSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseSubmitButton == null) {
        break missingId;
      }

      id = R.id.purchase_title;
      TextView purchaseTitle = ViewBindings.findChildViewById(rootView, id);
      if (purchaseTitle == null) {
        break missingId;
      }

      id = R.id.purchase_view;
      ConstraintLayout purchaseView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseView == null) {
        break missingId;
      }

      id = R.id.restore_text;
      TextView restoreText = ViewBindings.findChildViewById(rootView, id);
      if (restoreText == null) {
        break missingId;
      }

      // Typed as AppCompatCheckBox, so callers read its state through isChecked and listen with an
      // OnCheckedChangeListener.
      id = R.id.switcher;
      AppCompatCheckBox switcher = ViewBindings.findChildViewById(rootView, id);
      if (switcher == null) {
        break missingId;
      }

      id = R.id.text_policy_desc;
      TextView textPolicyDesc = ViewBindings.findChildViewById(rootView, id);
      if (textPolicyDesc == null) {
        break missingId;
      }

      id = R.id.text_privacy;
      TextView textPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (textPrivacy == null) {
        break missingId;
      }

      id = R.id.text_terms;
      TextView textTerms = ViewBindings.findChildViewById(rootView, id);
      if (textTerms == null) {
        break missingId;
      }

      id = R.id.trial_description_one;
      TextView trialDescriptionOne = ViewBindings.findChildViewById(rootView, id);
      if (trialDescriptionOne == null) {
        break missingId;
      }

      id = R.id.trial_description_three;
      TextView trialDescriptionThree = ViewBindings.findChildViewById(rootView, id);
      if (trialDescriptionThree == null) {
        break missingId;
      }

      id = R.id.trial_description_two;
      TextView trialDescriptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (trialDescriptionTwo == null) {
        break missingId;
      }

      id = R.id.trial_text;
      TextView trialText = ViewBindings.findChildViewById(rootView, id);
      if (trialText == null) {
        break missingId;
      }

      id = R.id.tv_month;
      TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonth == null) {
        break missingId;
      }

      id = R.id.tv_month_text;
      TextView tvMonthText = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthText == null) {
        break missingId;
      }

      id = R.id.tv_per_year;
      TextView tvPerYear = ViewBindings.findChildViewById(rootView, id);
      if (tvPerYear == null) {
        break missingId;
      }

      id = R.id.tv_year;
      TextView tvYear = ViewBindings.findChildViewById(rootView, id);
      if (tvYear == null) {
        break missingId;
      }

      id = R.id.year_text;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      // This is the last lookup. Getting past this check means every child was found.
      id = R.id.yearly_purchase_button;
      CardView yearlyPurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPurchaseButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind receives a root that is not a RelativeLayout,
      // e.g. a view from another layout whose child ids happen to match.
      return new FragmentPurchaseBinding((RelativeLayout) rootView, clMonthlyPurchase,
          clYearlyPurchase, closeButton, ivMonth, ivYear, llTrialDesc, monthPrice, monthText,
          monthlyPurchaseButton, offerText, optionTitle, optionsList, progressBar,
          purchaseSubmitButton, purchaseTitle, purchaseView, restoreText, switcher, textPolicyDesc,
          textPrivacy, textTerms, trialDescriptionOne, trialDescriptionThree, trialDescriptionTwo,
          trialText, tvMonth, tvMonthText, tvPerYear, tvYear, yearText, yearlyPurchaseButton);
    }
    // getResourceName turns the int id back into the form package:id/entry. For example, a missing
    // close_button gives a message ending in id/close_button.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches this exception, so it reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

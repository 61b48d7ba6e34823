/*
 * Runs the subscription purchase screen. The fragment inflates a view binding and registers
 * callbacks on PurchaseFragmentViewModel properties with bind, bindNonNull and bindOnTrue. Those
 * callbacks fill in prices, trial descriptions, plan selection and error dialogs. Clicks go back
 * to the view model through checkButtonClicked, trialCheckedClicked, makePurchase and
 * restorePurchase. getPurchases is called only after every callback is registered. All view access
 * depends on binding, which is valid only between onCreateView and onDestroyView.
 */
package com.dranevio.presentation.screens.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.beldetra.properties.android.onClick
import com.github.beldetra.properties.androidx.bind
import com.github.beldetra.properties.androidx.bindNonNull
import com.github.beldetra.properties.androidx.bindOnTrue
import com.dranevio.R
import com.dranevio.databinding.FragmentPurchaseBinding
import com.dranevio.presentation.hide
import com.dranevio.presentation.openExternalUrl
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragment
import com.dranevio.presentation.show
import com.dranevio.presentation.showBasicErrorDialog
import com.dranevio.presentation.showNetworkErrorDialog
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.koin.androidx.viewmodel.ext.android.viewModel

class PurchaseFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter's !! throws if it is
     * read outside that window.
     */
    private var _binding: FragmentPurchaseBinding? = null
    private val binding: FragmentPurchaseBinding
        get() = _binding!!

    private val viewModel: PurchaseFragmentViewModel by viewModel()

    // Log tag resolved lazily from the class name
    private val log: String by object : ReadOnlyProperty<Any?, String> {
        private var tag = ""

        // Resolves the class's simple name on the first read and stores it in tag, so later reads
        // return the stored value without looking it up again.
        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            if (tag.isEmpty()) {
                tag = PurchaseFragment::class.java.simpleName
            }
            return tag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToParent lets the fragment framework attach the returned root to
        // the container itself.
        _binding = FragmentPurchaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding when the view is destroyed, so the fragment holds no views while it
        // waits on the back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.onClick {
            findNavController().popBackStack()
        }

        // The plan and link click listeners are registered inside this callback, so they exist
        // only once the purchases list has arrived, and they are set again each time the callback
        // fires. The yearly card starts out selected.
        bindNonNull(viewModel.purchasesListProperty) {
            binding.progressBar.hide()
            binding.purchaseView.show()
            binding.clYearlyPurchase.isSelected = true

            binding.textPrivacy.onClick {
                openExternalUrl(getString(R.string.privacy_policy_url))
            }

            binding.textTerms.onClick {
                openExternalUrl(getString(R.string.terms_url))
            }

            // Selecting yearly deselects the monthly card and its three texts and selects the
            // yearly card's texts, including tvMonthText, which belongs to the yearly group. It
            // then reports false to checkButtonClicked.
            binding.clYearlyPurchase.onClick {
                binding.clMonthlyPurchase.isSelected = false
                binding.clYearlyPurchase.isSelected = true

                binding.monthText.isSelected = false
                binding.monthPrice.isSelected = false
                binding.tvMonth.isSelected = false

                binding.yearText.isSelected = true
                binding.tvMonthText.isSelected = true
                binding.tvYear.isSelected = true
                viewModel.checkButtonClicked(false)
            }

            // Mirror of the yearly handler: monthly texts are selected, yearly texts are cleared,
            // and true is passed to checkButtonClicked.
            binding.clMonthlyPurchase.onClick {
                binding.clMonthlyPurchase.isSelected = true
                binding.clYearlyPurchase.isSelected = false

                binding.monthText.isSelected = true
                binding.monthPrice.isSelected = true
                binding.tvMonth.isSelected = true

                binding.yearText.isSelected = false
                binding.tvMonthText.isSelected = false
                binding.tvYear.isSelected = false

                viewModel.checkButtonClicked(true)
            }
        }

        // A general error hides both the spinner and the content, and dismissing the dialog leaves
        // the screen.
        bindOnTrue(viewModel.errorProperty) {
            binding.progressBar.hide()
            binding.purchaseView.hide()
            showBasicErrorDialog {
                findNavController().popBackStack()
            }
        }

        // Unlike the general error, this leaves purchaseView as it is. Retry calls getPurchases
        // again, while the second action leaves the screen.
        bindOnTrue(viewModel.networkErrorProperty) {
            binding.progressBar.hide()
            showNetworkErrorDialog(
                { viewModel.getPurchases() },
                { findNavController().popBackStack() }
            )
        }

        // Sets the switch's displayed state from the view model. The binding on the same property
        // further down updates the trial texts.
        bind(viewModel.trialCheckedProperty) {
            binding.switcher.isChecked = it
        }

        bindNonNull(viewModel.monthlyPriceTextProperty) {
            binding.monthPrice.text =
                getString(R.string.one_month_price, it)
        }

        bindNonNull(viewModel.yearlyPriceTextProperty) {
            binding.tvYear.text =
                requireContext().getString(R.string.annually_price, it)
            // This discount label is a fixed literal, rewritten every time the yearly price
            // arrives.
            binding.offerText.text = "- 44%"
        }

        bindNonNull(viewModel.yearlyDescriptionTextProperty) {
            binding.tvMonthText.text =
                requireContext().getString(R.string.monthly_annual_price, it)
        }

        // Only a true value acts: it marks the subscription on ImageProcessingFragment's static
        // field before popping back. A false value changes nothing.
        bindNonNull(viewModel.successfulPurchaseProperty) {
            if (it) {
                ImageProcessingFragment.subscriptionStatus = true
                findNavController().popBackStack()
            }
        }

        binding.restoreText.show()
        // Requires getSkuDetail() to find the chosen package at the tap, or the !! throws.
        binding.restoreText.onClick {
            val skuDetail = viewModel.getSkuDetail()
            viewModel.restorePurchase(requireActivity(), skuDetail!!)
        }

        // Shows or hides the first trial line, then rewrites the second line for whichever plan
        // monthlyCheckButtonClickedProperty marks. For example, trial on with monthly true uses
        // monthly_trial_price_description_after.
        bind(viewModel.trialCheckedProperty) { isChecked ->
            if (isChecked) {
                binding.trialDescriptionOne.visibility = View.VISIBLE

            } else {
                binding.trialDescriptionOne.visibility = View.GONE
            }
            if (viewModel.monthlyCheckButtonClickedProperty.value) {
                setMonthlyTrialDesc(
                    viewModel.trialCheckedProperty.value,
                    viewModel.monthlyTrialDescriptionProperty.value
                )
            } else {
                setYearlyTrialDesc(
                    viewModel.trialCheckedProperty.value,
                    viewModel.yearlyTrialDescriptionProperty.value
                )
            }
        }

        // Reads the current property values rather than the callback argument, so the text
        // reflects the trial flag as it is now.
        bindNonNull(viewModel.monthlyTrialDescriptionProperty) {
            setMonthlyTrialDesc(
                viewModel.trialCheckedProperty.value,
                viewModel.monthlyTrialDescriptionProperty.value
            )
        }

        bindNonNull(viewModel.yearlyTrialDescriptionProperty) {
            setYearlyTrialDesc(
                viewModel.trialCheckedProperty.value,
                viewModel.yearlyTrialDescriptionProperty.value
            )
        }

        // Called after every binding above is in place, so the callbacks are registered before the
        // load is started.
        viewModel.getPurchases()

        // The click only notifies the view model. The switch's shown state is set by the
        // trialCheckedProperty binding.
        binding.switcher.onClick {
            viewModel.trialCheckedClicked()
        }
        binding.optionsList.layoutManager = LinearLayoutManager(context)
        // The adapter gets no items here.
        val adapter = PurchaseOptionsAdapter()
        binding.optionsList.adapter = adapter

        // Same precondition as restore: getSkuDetail() must be non-null when the button is tapped.
        binding.purchaseSubmitButton.onClick {
            val skuDetail = viewModel.getSkuDetail()
            viewModel.makePurchase(requireActivity(), skuDetail!!)
        }

    }

    /**
     * Chooses the "after" wording when the trial is checked and the plain wording otherwise, with
     * the description as the format argument.
     */
    private fun setMonthlyTrialDesc(trialCheckedProperty: Boolean, monthlyTrialDescriptionProperty: String?) {
        if (trialCheckedProperty) {   //trial checked
            binding.trialDescriptionTwo.text =
                getString(R.string.monthly_trial_price_description_after, monthlyTrialDescriptionProperty)
        } else {
            binding.trialDescriptionTwo.text =
                getString(R.string.monthly_trial_price_description, monthlyTrialDescriptionProperty)
            // trial not checked
        }
    }

    /**
     * Yearly counterpart of setMonthlyTrialDesc, writing to the same trialDescriptionTwo view with
     * the yearly strings.
     */
    private fun setYearlyTrialDesc(trialCheckedProperty: Boolean, yearlyTrialDescriptionProperty: String?) {
        if (trialCheckedProperty) {   //trial checked
            binding.trialDescriptionTwo.text =
                getString(R.string.yearly_trial_price_description_after, yearlyTrialDescriptionProperty)
        } else {
            binding.trialDescriptionTwo.text =
                getString(R.string.yearly_trial_price_description, yearlyTrialDescriptionProperty)
            // trial not checked
        }
    }

}

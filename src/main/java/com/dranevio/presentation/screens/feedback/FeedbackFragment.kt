/*
 * Runs the feedback form by binding its fields two ways to FeedbackFragmentViewModel properties
 * and reacting to the view model's flag properties. Pressing done calls onSubmitClicked. When the
 * form-valid flag turns true, the fragment raises a blocking overlay and calls
 * onFormSuccessfullyValidated. The success flag then shows a dialog and leaves the screen, while
 * an error value offers retry or exit and lowers the overlay. The view binding exists only between
 * onCreateView and onDestroyView.
 */
package com.dranevio.presentation.screens.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.github.beldetra.properties.android.onClick
import com.github.beldetra.properties.androidx.bindNonNull
import com.github.beldetra.properties.androidx.bindOnTrue
import com.github.beldetra.properties.androidx.bindTextBidirectionally
import com.github.beldetra.properties.androidx.bindTextInputLayoutErrorById
import com.dranevio.databinding.FragmentFeedbackBinding
import com.dranevio.presentation.hide
import com.dranevio.presentation.show
import com.dranevio.presentation.showErrorDialogWithRetry
import com.dranevio.presentation.showFeedbackSubmitDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedbackFragment : Fragment() {

    private var _binding: FragmentFeedbackBinding? = null
    /**
     * Non-null accessor that throws NullPointerException if used before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModel<FeedbackFragmentViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentFeedbackBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.apply {
            with(this@FeedbackFragment) {
                // Edits update the view-model property, and property changes update the field.
                bindTextBidirectionally(binding.emailTied, emailProperty)
                bindTextBidirectionally(binding.feedbackEdt, messageProperty)
                bindTextInputLayoutErrorById(binding.emailTi.id, emailErrorProperty)

                bindOnTrue(showSuccessDialogProperty) {
                    showFeedbackSubmitDialog()
                    findNavController().run {
                        popBackStack()
                    }
                }

                bindNonNull(showFeedbackSendingErrorDialogProperty) {
                    // Retry calls onFormSuccessfullyValidated directly rather than
                    // onSubmitClicked, and the second action leaves the screen.
                    showErrorDialogWithRetry(it, {
                        viewModel.onFormSuccessfullyValidated()
                    }, {
                        findNavController().run {
                            popBackStack()
                        }
                    })
                    // Lowers the overlay raised at validation so the form can be used again.
                    binding.blockingOverlay.hide()
                }

                bindOnTrue(isFormValidProperty) {
                    // The overlay goes up before the call so the form cannot be touched while it
                    // runs.
                    binding.blockingOverlay.show()
                    onFormSuccessfullyValidated()
                }

                binding.closeImgBtn.onClick {
                    findNavController().run {
                        popBackStack()
                    }
                }

                binding.doneImgBtn.onClick {
                    viewModel.onSubmitClicked()
                }

                // Maps each radio button to its review type, and any other checked id is ignored.
                binding.reviewRg.setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        binding.goodReviewRb.id -> viewModel.onReviewChanged(FeedbackReviewType.GOOD)
                        binding.normalReviewImgRb.id -> viewModel.onReviewChanged(FeedbackReviewType.NORMAL)
                        binding.badReviewRb.id -> viewModel.onReviewChanged(FeedbackReviewType.BAD)
                    }
                }

                binding.imageAttachmentChkbx.setOnCheckedChangeListener { _, isChecked ->
                    viewModel.onImageAttachmentCheckedClicked(isChecked)
                }

            }
        }
    }
}

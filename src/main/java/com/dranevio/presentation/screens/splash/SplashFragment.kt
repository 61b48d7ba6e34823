/*
 * Shows the splash layout, starts the subscription check in the view model and waits for it to
 * report completion. When it does, the app goes to the sky tutorial if the package name contains
 * "sky", or to the image chooser otherwise. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.dranevio.presentation.screens.splash

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.github.beldetra.properties.androidx.bindOnTrue
import com.dranevio.R
import com.dranevio.data.util.PackageManager
import com.dranevio.databinding.FragmentSplashBinding
import com.dranevio.presentation.screens.share.ShareFragmentDirections
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashFragment : Fragment() {

    private var _binding: FragmentSplashBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when the backing field is null.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModel<SplashFragmentViewModel>()
    private var isSkyApp: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSplashBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the reference to the destroyed view hierarchy while the fragment instance itself
        // may live on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set before the completion block is bound and before the check starts, so the flag is
        // ready whenever the block runs.
        isSkyApp = PackageManager().packageName.contains("sky")

        bindOnTrue(viewModel.checkSubscriptionsFinishedProperty) {
            if (isSkyApp) {
                startSkyTutorial()
            } else {
                startImageChooser()
            }
        }
        // Started only after the block is bound, so the finish signal has a listener.
        viewModel.checkSubscription(requireContext())
    }

    private fun startSkyTutorial() {
        // Popping up to splashFragment inclusively removes the splash from the back stack, so Back
        // does not return to it.
        findNavController().navigate(
            R.id.to_sky_tutorial_fragment,
            null,
            NavOptions.Builder().setPopUpTo(R.id.splashFragment, true).build())
    }

    private fun startImageChooser() {
        // Passes an empty Uri array as the image argument.
        findNavController().navigate(ShareFragmentDirections.toImageChooserFragment(arrayListOf<Uri>().toTypedArray()))
    }
}

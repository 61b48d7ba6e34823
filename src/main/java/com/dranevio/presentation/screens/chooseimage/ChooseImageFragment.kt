/*
 * Lets the user take a photo or pick one or several gallery images, hands each picked URI to the
 * view model for caching, and moves on to image processing once the view model publishes the
 * cached result. A button click goes through checkPermission, which either starts the picker at
 * once or asks for the permission, and the permission callback then starts the same picker. Picker
 * callbacks show the blocking overlay before calling the view model, and the bindings hide it
 * again on an error or navigate on success. The subscription plan binding shows or hides the ad
 * banner, the purchase button and the batch crown.
 */
package com.dranevio.presentation.screens.chooseimage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.github.beldetra.properties.android.onClick
import com.github.beldetra.properties.androidx.bindNonNull
import com.github.beldetra.properties.androidx.bindOnTrue
import com.dranevio.R
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.util.PackageManager
import com.dranevio.databinding.FragmentChooseImageBinding
import com.dranevio.di.openBannerApp
import com.dranevio.presentation.checkPermission
import com.dranevio.presentation.clearAppCache
import com.dranevio.presentation.hide
import com.dranevio.presentation.openEmailClient
import com.dranevio.presentation.openExternalUrl
import com.dranevio.presentation.openSettingsPopUp
import com.dranevio.presentation.show
import com.dranevio.presentation.showBasicErrorDialog
import com.dranevio.presentation.showDialog
import com.dranevio.presentation.showPermissionDeniedAtAllDialog
import com.dranevio.presentation.local.models.MenuItemType
import com.dranevio.presentation.local.models.PopupMenuModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

/**
 * Tag that the contact menu item passes to openEmailClient.
 */
const val CHOOSE_IMAGE_FRAGMENT = "ChooseImageFragment"
private const val TEMP_IMAGE_FILE_NAME = "tmp_image_file"
private const val TEMP_IMAGE_FILE_EXT = ".png"

class ChooseImageFragment : Fragment() {

    private val viewModel: ChooseImageFragmentViewModel by viewModel()
    private val args: ChooseImageFragmentArgs by navArgs()

    private var _binding: FragmentChooseImageBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: FragmentChooseImageBinding get() = _binding!!

    private var isProPlan: Boolean = false
    /**
     * Set just before the camera is launched, so the result callback knows which file the camera
     * wrote to.
     */
    private var latestTmpUri: Uri? = null
    /**
     * Set by the gallery and batch buttons before the permission check, so the permission callback
     * can open the right picker after a grant.
     */
    private var isBatchModeSelected: Boolean = false
    /**
     * Fragment fields outlive the view, so this flag stops the nav-argument redirect from firing
     * again when the view is recreated.
     */
    private var isBatchModeRedirected = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentChooseImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * TakePicture reports only whether the image was saved into the URI it was given, so the URI
     * is read back from latestTmpUri.
     */
    private val takeImageResult = registerForActivityResult(ActivityResultContracts.TakePicture()) {
        if (it) {
            latestTmpUri?.let { uri ->
                binding.blockingOverlay.show()
                viewModel.onImageTakenFromCamera(uri)
            }
        }
    }

    private val selectImageFromGalleryResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) {
            it?.let { uri ->
                binding.blockingOverlay.show()
                viewModel.onImageSelectedFromGallery(uri)
            }
        }

    private val selectMultipleImageFromGalleryResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        try {
            if (result.resultCode == Activity.RESULT_OK) {
                binding.blockingOverlay.show()
                // A null result intent throws here and is caught below, which hides the overlay
                // again.
                val data: Intent = result.data!!
                val listUri: MutableList<Uri> = ArrayList()
                if (data.clipData != null) {
                    val count = data.clipData!!.itemCount
                    // At most ten images are accepted: with 11 picked, the overlay is hidden and a
                    // toast is shown, and nothing reaches the view model; with 10, all are passed
                    // on.
                    if (count > 10) {
                        binding.blockingOverlay.hide()
                        Toast.makeText(
                            requireActivity(),
                            R.string.image_limit_text,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        for (i in 0 until count) {
                            listUri.add(data.clipData!!.getItemAt(i).uri)
                        }
                        viewModel.onMultipleImageSelectedFromGallery(listUri)
                    }

                } else {
                    viewModel.onImageSelectedFromGallery(data.data!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            binding.blockingOverlay.hide()
        }
    }

    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsMap ->
            with(permissionsMap.entries.first()) {
                if (!value) {
                    // After a denial, a false rationale flag is taken to mean the system will not
                    // ask again, so the user is pointed elsewhere by a dialog; otherwise nothing
                    // happens.
                    if (!shouldShowRequestPermissionRationale(key)) {
                        showPermissionDeniedAtAllDialog(key)
                    }
                } else {
                    when (key) {
                        Manifest.permission.CAMERA -> takeImageFromCamera()
                        Manifest.permission.READ_EXTERNAL_STORAGE ->
                            if (isBatchModeSelected)
                                selectMultipleImageFromGallery()
                            else selectImageFromGallery()
                        else -> {
                        }
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Images passed in through the navigation arguments skip the picker and go straight to
        // processing as a batch.
        val imageArgs = args.image
        if (imageArgs != null && imageArgs.isNotEmpty()   && isBatchModeRedirected == false) {
            isBatchModeRedirected = true
            viewModel.onNavigationStarted()
            navigateToProcessingMultiple(ArrayList(imageArgs.toList()))
        }

        // Batch mode is hidden when the package name reported by PackageManager contains "sky".
        if (PackageManager().packageName.contains("sky"))
        {
            binding.batchModeLayout.visibility = View.GONE
        }
        else
        {
            binding.batchModeLayout.visibility = View.VISIBLE
        }



        //region Bindings
        bindOnTrue(viewModel.imageExtensionErrorProperty) {
            showDialog(
                title = R.string.file_format_not_supported,
                message = R.string.you_can_only_upload_next_formats,
                positiveButtonText = R.string.ok
            )
            binding.blockingOverlay.hide()
        }

        bindNonNull(viewModel.imageCachingErrorProperty) {
            showBasicErrorDialog()
            binding.blockingOverlay.hide()
        }

        bindNonNull(viewModel.cachedImageUriProperty) {
            // The property carries a pair of the cached URI and its source label.
            val (imageUri, imageSource) = it
            viewModel.onNavigationStarted()
            navigateToProcessing(imageUri, imageSource)
        }

        bindNonNull(viewModel.cachedImageUriPropertyList) {
            viewModel.onNavigationStarted()
            navigateToProcessingMultiple(it)
        }
        // Records the plan, and the free plan shows the upsell views that the pro plan hides.
        bindNonNull(viewModel.activeSubscriptionPlan) {
            when (it) {
                SubscriptionPlan.FREE -> {
                    isProPlan = false
                    binding.adBanner.show()
                    binding.purchaseBtn.show()
                    binding.ivBatchCrown.show()
                }
                SubscriptionPlan.PRO -> {
                    isProPlan = true
                    binding.adBanner.hide()
                    binding.purchaseBtn.hide()
                    binding.ivBatchCrown.hide()
                }
            }
        }
        //endregion

        //region Listeners
        binding.cameraBtn.onClick {
            // Opens the camera at once if the permission is already granted; otherwise
            // requestPermissionLauncher opens it after a grant.
            checkPermission(
                Manifest.permission.CAMERA,
                callbackIfGranted = {
                    takeImageFromCamera()
                },
                requestPermissionCallback = {
                    requestPermissionLauncher.launch(arrayOf(it))
                }
            )
        }

        binding.galleryBtn.onClick {
            isBatchModeSelected = false
            checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                callbackIfGranted = {
                    selectImageFromGallery()
                },
                requestPermissionCallback = {
                    requestPermissionLauncher.launch(arrayOf(it))
                }
            )
        }

        // Sets the batch flag first, so a grant that arrives later through
        // requestPermissionLauncher opens the multi-image picker.
        binding.batchModeLayout.onClick {
            isBatchModeSelected = true
            checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                callbackIfGranted = {
                    selectMultipleImageFromGallery()
                },
                requestPermissionCallback = {
                requestPermissionLauncher.launch(arrayOf(it))
            }
            )

        }
        binding.settingsImgBtn.onClick {
            openSettingsPopUp(binding.settingsImgBtn, initMenuItems())
        }

        binding.purchaseBtn.onClick {
            findNavController().navigate(ChooseImageFragmentDirections.toPurchaseFragment())
        }

        binding.adBanner.onClick {
            openBannerApp()
        }
        //endregion
    }

    private fun takeImageFromCamera() {
        // Waits until the fragment is at least started before creating the file and launching the
        // camera.
        lifecycleScope.launchWhenStarted {
            getTmpFileUri().let { uri ->
                latestTmpUri = uri
                takeImageResult.launch(uri)
            }
        }
    }

    private fun selectImageFromGallery() = selectImageFromGalleryResult.launch("image/*")

    private fun selectMultipleImageFromGallery() {
        val intent = Intent(Intent.ACTION_CHOOSER)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        selectMultipleImageFromGalleryResult.launch(intent)
    }
    /**
     * Creates a temp file in the cache directory and returns a FileProvider content URI for it, so
     * the camera app can write into it.
     */
    private fun getTmpFileUri(): Uri {
        val tmpFile = File.createTempFile(TEMP_IMAGE_FILE_NAME, TEMP_IMAGE_FILE_EXT, requireContext().cacheDir).apply {
            requireContext().clearAppCache()
            createNewFile()
            deleteOnExit()
        }

        return FileProvider.getUriForFile(
            requireContext().applicationContext,
            "com.dranevio.replacesky.provider",
            tmpFile
        )
    }

    /**
     * The processing destination takes an array, so a single image is wrapped in a one-element
     * list.
     */
    private fun navigateToProcessing(image: Uri, imageSource: String) {
        viewModel.removeStartOverImage()
        val imageList = ArrayList<Uri>()
        imageList.add(image)
        findNavController().navigate(
            ChooseImageFragmentDirections.toImageProcessingFragment(
                imageList.toTypedArray(),
                imageSource
            )
        )
    }

    private fun navigateToProcessingMultiple(imageList: ArrayList<Uri>) {
    // Runs the navigation on the UI thread, since it is reached from onViewCreated as well as from
    // a binding callback.
    requireActivity().runOnUiThread {
        viewModel.removeStartOverImage()
        findNavController().navigate(
            ChooseImageFragmentDirections.toImageProcessingFragment(
                imageList.toTypedArray(),
                "Gallery"
            )
        )
    }
}
    /**
     * Builds the menu anew on each settings click, and each item's lambda runs when that item is
     * chosen.
     */
    private fun initMenuItems(): List<PopupMenuModel> {
        return listOf(
            PopupMenuModel(MenuItemType.CONTACT_US) {
                openEmailClient(CHOOSE_IMAGE_FRAGMENT)
            },
            PopupMenuModel(MenuItemType.EULA) {
                openExternalUrl(getString(R.string.eula_web_url))
            },
            PopupMenuModel(MenuItemType.PRIVACY_POLICY) {
                openExternalUrl(getString(R.string.privacy_policy_url))
            }
        )
    }
}

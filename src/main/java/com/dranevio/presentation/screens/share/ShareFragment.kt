/*
 * Shows the processed images passed in through navigation arguments and lets the user save them to
 * the device or share them through the system chooser. onViewCreated ties views to
 * ShareFragmentViewModel properties with bind, bindNonNull and bindOnTrue. It also decodes Bitmaps
 * from the argument URIs, passes them to bitmapsObtained, and sends clicks either to the view
 * model or to navigation. When the view model sets a share flag, the fragment builds a SEND or
 * SEND_MULTIPLE intent and wraps it in a chooser that reports the user's pick to
 * ShareIntentReceiver through a PendingIntent. It then grants URI access to the matching
 * activities, starts the chooser and tells the view model. Passing more than one personality entry
 * switches to batch mode, which hides both previews and the per-image saved messages.
 */
package com.dranevio.presentation.screens.share

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.github.beldetra.properties.android.onClick
import com.github.beldetra.properties.androidx.bind
import com.github.beldetra.properties.androidx.bindNonNull
import com.github.beldetra.properties.androidx.bindOnTrue
import com.dranevio.R
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.util.PackageManager
import com.dranevio.databinding.FragmentShareBinding
import com.dranevio.di.openBannerApp
import com.dranevio.presentation.ShareIntentReceiver
import com.dranevio.presentation.checkPermission
import com.dranevio.presentation.getBitmapFromUri
import com.dranevio.presentation.hide
import com.dranevio.presentation.openEmailClient
import com.dranevio.presentation.openExternalUrl
import com.dranevio.presentation.openSettingsPopUp
import com.dranevio.presentation.show
import com.dranevio.presentation.showBasicErrorDialog
import com.dranevio.presentation.showPermissionDeniedAtAllDialog
import com.dranevio.presentation.local.models.MenuItemType
import com.dranevio.presentation.local.models.PopupMenuModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Tag passed to openEmailClient from the contact menu item.
 */
const val SHARE_FRAGMENT = "ShareFragment"

class ShareFragment : Fragment() {
    /**
     * Set in onCreateView, and binding's !! throws if it is read before that.
     */
    private var _binding: FragmentShareBinding? = null
    private val binding get() = _binding!!

    private val viewModel: ShareFragmentViewModel by viewModel()

    /**
     * Set once in onViewCreated when several personality entries arrive, and several observers
     * check it to skip single-image UI.
     */
    private var isBatchMode = false
    private var isSkyApp = false

    private val args: ShareFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentShareBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The start-with-same-image button is visible only when the package name contains "sky".
        isSkyApp = PackageManager().packageName.contains("sky")
        if (!isSkyApp)
            binding.startSameImageButton.visibility = View.GONE
        else binding.startSameImageButton.visibility = View.VISIBLE

        // Example: a personality array of size 3 enters batch mode and hides both previews, while
        // size 1 keeps single mode.
        if (args.personality.size > 1) {
            isBatchMode = true
            binding.blendedPreivew.visibility = View.GONE
            binding.backgroundlessPreview.visibility = View.GONE
        }
        // Any non-null value first removes the blocking overlay, then shows the error dialog over
        // a usable screen.
        bindNonNull(viewModel.showErrorDialogProperty) {
            binding.blockingOverlay.hide()
            showBasicErrorDialog()
        }

        // This observer hides the overlay only in single mode, and shows the backgroundless saved
        // message only to PRO users outside batch mode.
        bindOnTrue(viewModel.backgroundlessImagesSavedLocally) {
            if (!isBatchMode) binding.blockingOverlay.hide()
            if (viewModel.subscriptionPlanProperty.value == SubscriptionPlan.PRO) {
                if(!isBatchMode) {
                    binding.bglessSavedMessage.show()
                }
            }
        }

        // The blended saved message needs a blended URI array in the arguments and single mode.
        bindOnTrue(viewModel.blendedImageSavedLocally) {
            if (!isBatchMode) binding.blockingOverlay.hide()
            if (args.blendedImageUri != null) {
                if(!isBatchMode) {
                    binding.blendedSavedMessage.show()
                }
            }
        }

        // true switches the button to its saved-to-gallery state and locks it, while false also
        // drops the overlay and restores the save state.
        bind(viewModel.needLockSaveButtonProperty) { needLockButton ->
            if (needLockButton) {
                lockSaveButton()
            } else {
                binding.blockingOverlay.hide()
                unlockSaveButton()
            }
        }

        bindNonNull(viewModel.selectBglessPreviewProperty) { isBglessSelected ->
            binding.backgroundlessPreview.setCircleSelected(isBglessSelected)
        }
        bindNonNull(viewModel.selectBlendedPreviewProperty) { isBlendedSelected ->
            binding.blendedPreivew.setCircleSelected(isBlendedSelected)
        }

        // In batch mode every URI is sent; in single mode the first URI of each kind is sent, or
        // one image if there is no blended array.
        bindOnTrue(viewModel.shareBothImagesProperty) {
            if (isBatchMode) {
                shareBatchImages()
            } else {
                shareImages()
            }
        }

        // With an empty backgroundless array nothing is shared and the view model is not notified.
        bindOnTrue(viewModel.shareBackgroundlessImageProperty) {
            if (args.backgroundlessImageUri.isNotEmpty()) {
                shareSingleImage(args.backgroundlessImageUri[0])
                viewModel.onBglessImageShared()
            }

        }

        // Sharing needs both a blended array and at least one personality entry, because
        // personality[0] goes to the view model.
        bindOnTrue(viewModel.shareBlendedImageProperty) {
            if (args.blendedImageUri != null) {
                if (args.personality.isNotEmpty()) {
                    shareSingleImage(args.blendedImageUri!![0])
                    viewModel.onBlendedImageShared(args.personality[0])
                }
            }
        }

        bindOnTrue(viewModel.hideBlockingLayerProperty) {
            binding.blockingOverlay.hide()
        }

        // images.first fills the backgroundless preview, and the blended preview appears only when
        // a second bitmap exists outside batch mode.
        bindNonNull(viewModel.optimizedImagesProperty) { images ->
            binding.backgroundlessPreview.setImage(images.first)
            if (images.second != null) {
                if (!isBatchMode) {
                    binding.blendedPreivew.show()
                    binding.blendedPreivew.setImage(images.second!!)
                }
            }
        }
        // PRO hides the ad and purchase button and opens the backgroundless circle, FREE does the
        // reverse, and any other value leaves the views unchanged.
        bind(viewModel.subscriptionPlanProperty) { plan ->
            when(plan) {
                SubscriptionPlan.PRO -> {
                    binding.adBanner.hide()
                    binding.backgroundlessPreview.setCircleClosed(false)
                    binding.purchaseBtn.hide()
                }
                SubscriptionPlan.FREE -> {
                    binding.adBanner.show()
                    binding.backgroundlessPreview.setCircleClosed(true)
                    binding.purchaseBtn.show()
                }
                else -> {}
            }
        }

        // One entry per URI in argument order, and because the list holds Bitmap?, null results
        // stay in place.
        val bglessBitmapsToOptimize = arrayListOf<Bitmap?>()
        args.backgroundlessImageUri.forEach { bglessUri ->
            bglessBitmapsToOptimize.add(getBitmapFromUri(bglessUri, requireContext()))
        }

        val blendedBitmapsToOptimize = arrayListOf<Bitmap?>()
        // The !! requires blendedImageUri to be non-null here, so a null array throws before
        // bitmapsObtained is called.
        args.blendedImageUri!!.forEach { blendedUri ->
            blendedBitmapsToOptimize.add(getBitmapFromUri(blendedUri, requireContext()))
        }

        // Both lists, which may contain nulls, reach the view model in a single call.
        viewModel.bitmapsObtained(bglessBitmapsToOptimize, blendedBitmapsToOptimize)

        // If WRITE_EXTERNAL_STORAGE is granted, the overlay shows and saving starts with all
        // personality entries; otherwise the launcher asks and its callback continues.
        binding.saveLocallyButton.onClick {
            checkPermission(
                permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                callbackIfGranted = {
                    binding.blockingOverlay.show()
                    viewModel.saveLocalButtonClicked(ArrayList(args.personality.asList()))
                },
                requestPermissionCallback = { permission ->
                    requestPermissionLauncher.launch(
                        arrayOf(permission)
                    )
                }
            )
        }

        binding.shareButton.onClick {
            viewModel.shareClicked()
        }

        binding.backButton.onClick {
            findNavController().popBackStack()
        }

        // Clears the start-over image in the view model, then opens the chooser with an empty URI
        // array.
        binding.startOverButton.onClick {
            viewModel.removeStartOverImage()
            findNavController().navigate(
                ShareFragmentDirections.toImageChooserFragment(
                    arrayListOf<Uri>().toTypedArray(),
                )
            )
        }

        binding.startSameImageButton.onClick {
            // Requires viewModel.getProcessingImage() to be non-null; `!!` throws otherwise.
            val image = viewModel.getProcessingImage()!!

            // Reopens processing with only this image's URI and its source string.
            findNavController().navigate(
                ShareFragmentDirections.toImageProcessingFragment(arrayListOf(image.imageUri).toTypedArray() ,image.source)
            )

        }

        binding.settingsImgBtn.onClick {
            openSettingsPopUp(binding.settingsImgBtn, initMenuItems())
        }
        // The view model is notified before the feedback screen opens.
        binding.feedbackButton.onClick {
            viewModel.onNavigationClicked()
            findNavController().navigate(
                ShareFragmentDirections.toFeedbackFragment(),
            )
        }

        // For FREE users a tap on the backgroundless preview opens purchase, while a tap on the
        // blended preview does nothing.
        binding.backgroundlessPreview.onClick {
            if(viewModel.subscriptionPlanProperty.value == SubscriptionPlan.PRO) {
                viewModel.bglessPreviewClicked()
            } else {
                openPurchaseScreen()
            }

        }

        binding.blendedPreivew.onClick {
            if(viewModel.subscriptionPlanProperty.value == SubscriptionPlan.PRO) {
                viewModel.blendedPreviewClicked()
            }

        }

        binding.adBanner.onClick {
            openBannerApp()
        }

        binding.purchaseBtn.onClick {
            openPurchaseScreen()
        }
    }

    // Handles the user's response to the system permissions dialog.
    val requestPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            permissions.entries.first().let { (permission, isGranted) ->
                if (isGranted) {
                    // Only the first result entry is read, which matches the single permission
                    // requested from the save button, and a grant starts saving directly.
                    viewModel.saveLocalButtonClicked(ArrayList(args.personality.asList()))
                } else {
                    // A denial for which no rationale would be shown leads to the denied-at-all
                    // dialog, and a denial that still allows a rationale shows nothing.
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        showPermissionDeniedAtAllDialog(permission)
                    }
                }
            }
        }

    /**
     * Drops the overlay and shows the saved-to-gallery title and check icon before locking the
     * button.
     */
    private fun lockSaveButton() {
        binding.blockingOverlay.hide()
        binding.saveLocallyButton.apply {
            setTitle(R.string.saved_to_gallery)
            setIcon(R.drawable.ic_check)
            lock()
        }
    }

    private fun unlockSaveButton() {
        binding.saveLocallyButton.apply {
            setTitle(R.string.save_locally)
            setIcon(R.drawable.ic_save_locally)
            unlock()
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent across calls, and
     * from Android S a mutability flag is required, with MUTABLE letting the chooser fill in the
     * chosen component.
     */
    private fun getPendingIntent(): PendingIntent {
        val shareReceiverIntent = Intent(requireContext(), ShareIntentReceiver::class.java)
        val pendingFlags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT

        return PendingIntent.getBroadcast(
            requireContext(),
            0,
            shareReceiverIntent,
            pendingFlags
        )
    }

    /**
     * Example: two backgroundless and two blended URIs give a four-item SEND_MULTIPLE stream.
     */
    private fun shareBatchImages() {
        val attachmentUri: ArrayList<Uri> = arrayListOf()
        attachmentUri.addAll(args.backgroundlessImageUri)

        if (args.blendedImageUri != null) {
            attachmentUri.addAll(args.blendedImageUri!!)
        }

        val shareIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = "image/*"
        }
        val chooserIntent: Intent = Intent.createChooser(
            shareIntent,
            requireContext().getString(R.string.share_images_to),
            getPendingIntent().intentSender
        )
        // grantPermissionForShare receives only the first backgroundless URI and the first blended
        // URI.
        grantPermissionForShare(
            chooserIntent,
            args.backgroundlessImageUri[0],
            args.blendedImageUri!![0]
        )
        startActivity(chooserIntent)
        // The view model receives the first personality entry.
        viewModel.onImagesShared(args.personality[0])
    }

    /**
     * Without a blended array this falls back to the first backgroundless image alone, and with
     * one it sends the first URI of each array together.
     */
    private fun shareImages() {
        if (args.blendedImageUri == null) {
            if (args.backgroundlessImageUri.isNotEmpty()) {
                shareSingleImage(args.backgroundlessImageUri[0])
                viewModel.onBglessImageShared()
            }
        } else {
            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND_MULTIPLE
                putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM, arrayListOf(
                        args.backgroundlessImageUri[0],
                        args.blendedImageUri!![0],
                    )
                )
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                type = "image/*"
            }
            val chooserIntent: Intent = Intent.createChooser(
                shareIntent,
                requireContext().getString(R.string.share_images_to),
                getPendingIntent().intentSender
            )
            grantPermissionForShare(
                chooserIntent,
                args.backgroundlessImageUri[0],
                args.blendedImageUri!![0]
            )
            startActivity(chooserIntent)
            viewModel.onImagesShared(args.personality[0])
        }
    }


    /**
     * Sends one URI through ACTION_SEND inside a chooser, with the same PendingIntent callback as
     * the multi-image paths.
     */
    private fun shareSingleImage(image: Uri) {
        val shareIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, image)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = "image/*"
        }
        val chooserIntent: Intent = Intent.createChooser(
            shareIntent,
            requireContext().getString(R.string.share_image_to),
            getPendingIntent().intentSender
        )
        grantPermissionForShare(chooserIntent, image)
        startActivity(chooserIntent)
    }

    /**
     * Every package that queryIntentActivities returns for the chooser intent gets read and write
     * access to bgless and, when given, to blended.
     */
    private fun grantPermissionForShare(intent: Intent, bgless: Uri, blended: Uri? = null) {
        val resInfoList: List<ResolveInfo> =
            requireActivity().packageManager.queryIntentActivities(
                intent,
                android.content.pm.PackageManager.MATCH_DEFAULT_ONLY
            )

        for (resolveInfo in resInfoList) {
            val packageName: String = resolveInfo.activityInfo.packageName
            requireActivity().grantUriPermission(
                packageName,
                bgless,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            if (blended != null) {
                requireActivity().grantUriPermission(
                    packageName,
                    blended,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }
        }
    }

    /**
     * Each menu model pairs a MenuItemType with the action that runs when that item is picked.
     */
    private fun initMenuItems(): List<PopupMenuModel> {
        return listOf(
            PopupMenuModel(MenuItemType.CONTACT_US) {
                openEmailClient(SHARE_FRAGMENT)
            },
            PopupMenuModel(MenuItemType.EULA) {
                openExternalUrl(getString(R.string.eula_web_url))
            },
            PopupMenuModel(MenuItemType.PRIVACY_POLICY) {
                openExternalUrl(getString(R.string.privacy_policy_url))
            },
        )
    }

    /**
     * Navigates first, then notifies the view model.
     */
    private fun openPurchaseScreen() {
        findNavController().navigate(
            ShareFragmentDirections.toPurchaseFragment()
        )
        viewModel.onNavigationClicked()
    }
}

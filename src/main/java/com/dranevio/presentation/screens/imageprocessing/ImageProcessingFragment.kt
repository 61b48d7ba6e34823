/*
 * Runs the background-removal and background-replacement screen for one image or for a batch of
 * images. It reads the image Uris from the navigation arguments and asks the view model for
 * backgroundless versions. The user can then blend chosen background previews, crop, transform,
 * share or open the purchase screen. Most behaviour is driven by view-model properties bound in
 * onViewCreated; each handler updates views, advances a counter and calls the view model again, so
 * batch work moves one image at a time through a chain of callbacks. Crop results come back
 * through the back-stack saved-state handle, and the lists and counters live on the fragment
 * instance, so they outlive its view.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import coil.imageLoader
import coil.request.ImageRequest

import com.github.beldetra.properties.android.onClick
import com.github.beldetra.properties.androidx.bind
import com.github.beldetra.properties.androidx.bindAdapter
import com.github.beldetra.properties.androidx.bindNonNull
import com.dranevio.R
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.local.models.BackgroundPreviewModel
import com.dranevio.data.util.PackageManager
import com.dranevio.databinding.FragmentImageProcessingBinding
import com.dranevio.presentation.adapters.BackgroundPreviewAdapter
import com.dranevio.presentation.adapters.BackgroundThemeAdapter
import com.dranevio.presentation.local.models.ProcessingImageItem
import com.dranevio.presentation.screens.chooseimage.ChooseImageFragmentDirections
import com.dranevio.presentation.screens.chooseimage.ProcessImageAdapter
import com.dranevio.presentation.showBasicErrorDialog
import com.dranevio.presentation.showDialog
import com.dranevio.presentation.showErrorDialogWithRetry
import com.dranevio.presentation.showPermissionDeniedAtAllDialog
import com.dranevio.presentation.checkPermission
import com.dranevio.presentation.show
import com.dranevio.presentation.hide
import com.dranevio.presentation.showWithAlphaAnimation
import com.dranevio.presentation.hideWithAlphaAnimation
import com.dranevio.presentation.startHorizontalMovementAnimation

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Keys in this back-stack entry's saved-state handle where crop screens leave results: CROPPED_FG
 * is read as a list of nullable Uris, and CROPPED_BG as a single Uri.
 */
const val CROPPED_FG = "CROPPED_FG"
const val CROPPED_BG = "CROPPED_BG"

class ImageProcessingFragment : Fragment(), ProcessImageAdapter.CellClickListener {

    /**
     * Lives on the companion, so every instance shares one value; when it is true at view
     * creation, the selected background cell is clicked again and the flag is reset to false.
     */
    companion object {
        var subscriptionStatus = false
    }

    internal val viewModel: ImageProcessingFragmentViewModel by viewModel()
    internal val args: ImageProcessingFragmentArgs by navArgs()
    private var _binding: FragmentImageProcessingBinding? = null
    /**
     * Throws if read while _binding is null, for example before onCreateView.
     */
    internal val binding get() = _binding!!
    private var previewThemesAdapter: BackgroundThemeAdapter? = null
    private var previewImagesAdapter: BackgroundPreviewAdapter? = null
    private var processImageAdapter: ProcessImageAdapter? = null
    /**
     * Index of the next batch image to blend with the selected background; the
     * blendedImageProperty handler advances it and resets it to 0 after the last image.
     */
    private var blendingOriginalBatchImageCount = 0
    /**
     * Index of the batch image whose background is being removed; the backgroundless handler
     * advances it, and it is also passed to customBGObtained.
     */
    private var processingBatchImageCount = 0
    /**
     * Source Uris, one per batch item, index-aligned with processingImageList.
     */
    internal var imageList: ArrayList<Uri> = arrayListOf()
    private var selectedBgPreview: BackgroundPreviewModel? = null
    /**
     * Crop-ready Uris gathered one per batch item in index order; openCropScreen also uses it in
     * single mode when it is not empty.
     */
    private var cropUriList = arrayListOf<Uri>()
    /**
     * Replaced as a whole by cachedBatchImageForCropProperty and patched by the crop results;
     * batch crop navigation sends this list.
     */
    private var batchCropUriList = arrayListOf<Uri>()
    internal var isBatchMode = false
    /**
     * Position of the batch cell chosen for a background transform; it stays 0 unless a cell is
     * clicked.
     */
    private var selectedPosBGTransform = 0
    private var isSkyApp = false

    /**
     * The adapter receives this same list instance, so changing an item and then calling
     * notifyItemChanged is how the cells are refreshed.
     */
    private val processingImageList = arrayListOf<ProcessingImageItem>()
    /**
     * Set only by a transform request; it gates the backgroundTransformImagePropertyList handler
     * so stale emissions do not trigger navigation.
     */
    private var isBGTransformClick = false
    /**
     * Set when a background preview is clicked; together with isBatchMode it routes blended
     * bitmaps into the batch blending loop instead of the single image view.
     */
    private var isBGBlendClick = false

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentImageProcessingBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        isSkyApp = PackageManager().packageName.contains("sky")

        // The fragment's fields survive while its view is destroyed, for example after navigating
        // forward and coming back. A returning batch screen therefore keeps its processed items
        // and skips re-reading the arguments.
        if (isBatchMode && processingImageList.size > 0) {
            viewModel.bgTransformPairTempList.clear()
            binding.processingImage.visibility = View.GONE
            binding.cropDimensionLayout.showWithAlphaAnimation(300L)
        } else {
            // A spread copy of the argument array. More than one Uri switches to batch mode: the
            // blocking overlay is shown, the single image view is hidden and all Uris go to the
            // view model at once.
            imageList = arrayListOf(*args.image)
            if (imageList.size > 1) {
                binding.saveProgressText.text = getString(R.string.preparing_images)
                binding.blocking.show()
                binding.processingImage.visibility = View.GONE
                viewModel.setBatchMode(true)
                isBatchMode = true
                viewModel.originalImageUriListObtained(imageList)
            } else {
                // Single mode uses only the first Uri; an empty argument array would throw here.
                viewModel.originalImageUriObtained(imageList[0])
            }
            binding.swipeContainer.setOnTouchListener(
                BackgroundSwipeListener(
                    viewModel,
                    requireContext()
                )
            )
        }


        setPreviewBgAdapter()

        viewModel.onInitViewsFinished()

        // Items are added only while the list is shorter than imageList, so a repeated emission
        // does not add duplicates. For example, with 3 images, the first delivery adds 3 items and
        // a later one adds none. Every bitmap must be non-null. The adapter is then rebuilt, and
        // processingBatchImage returns at once when every image is done.
        bindNonNull(viewModel.optimizedOriginalImageObtainedListProperty) {

            if (processingImageList.size < imageList.size) {
                it.forEach { bitmap ->
                    processingImageList.add(
                        ProcessingImageItem(
                            image = bitmap!!,
                            blendedImage = null,
                            isProcessing = false,
                            imageUri = null,
                            transformBlendedImage = null,
                            imagePath = null
                        )
                    )
                }
                binding.blocking.hide()
                binding.processingBar.show()
            }
            setProcessingAdapter()

            processingBatchImage()
        }

        // Acts only after a transform click. The first pair's first and second values are stored
        // as the selected item's uri and path, which getBGTransformImage then requires to be
        // non-null.
        bindNonNull(viewModel.backgroundTransformImagePropertyList) {
            if (it.isNotEmpty()) {
                if (isBGTransformClick) {
                    processingImageList[selectedPosBGTransform].imageUri = it[0]!!.first
                    processingImageList[selectedPosBGTransform].imagePath = it[0]!!.second

                    getBGTransformImage()
                }
            }
        }

        bindNonNull(viewModel.imageProcessingErrorProperty) {
            showErrorAndBack()
        }

        bindNonNull(viewModel.imageFormatErrorProperty) {
            showDialog(
                R.string.file_format_not_supported,
                R.string.you_can_only_upload_next_formats,
                R.string.ok
            )
        }

        bindNonNull(viewModel.errorProperty) {
            showBasicErrorDialog()
        }

        // Stops the progress line before offering retry, which restarts progress through
        // ProgressStartAction, or navigating back.
        bindNonNull(viewModel.imageProcessingNetworkErrorProperty) { message ->
            binding.progressLine.clearAnimation()
            binding.progressLine.hide()
            showErrorDialogWithRetry(message, ProgressStartAction(this), NavigateBackAction(this))
        }
        // In the batch blend loop, each blended bitmap is stored at
        // blendingOriginalBatchImageCount, every cell is refreshed and the next index is
        // requested. For example, with 3 images the count goes 0, 1, 2, 3, and at 3 the loop
        // stops, resets to 0 and passes all the blended bitmaps to addCropList.
        bindNonNull(viewModel.blendedImageProperty) { bitmap ->
            if (isBatchMode && isBGBlendClick) {
                binding.imageList.post {
                    // post already runs on the main thread, so runOnUiThread runs this block at
                    // once, and the bitmap is stored before the counter moves.
                    requireActivity().runOnUiThread {
                        processingImageList.forEachIndexed { index, it ->
                            if (index == blendingOriginalBatchImageCount) {
                                it.blendedImage = bitmap
                            }
                            processImageAdapter?.notifyItemChanged(index)
                        }
                    }

                    blendingOriginalBatchImageCount++
                    if (blendingOriginalBatchImageCount < processingImageList.size) {
                        viewModel.onBackgroundPreviewClicked(
                            selectedBgPreview!!,
                            blendingOriginalBatchImageCount
                        )
                    } else {
                        binding.processingBar.hide()
                        blendingOriginalBatchImageCount = 0
                        isBGBlendClick = false
                        addCropList()
                    }
                }
            } else {
                // Single mode sizes the view from the bitmap's orientation. For a wide or square
                // bitmap at least as tall as the work area, the height is clamped to the work area
                // and the width wraps; a shorter one wraps its height and gets width 0. For
                // example, a 1200x800 bitmap in a 600-pixel-high area gets height 600. A portrait
                // bitmap gets height 0 and a wrapping width.
                Handler(Looper.getMainLooper()).post {
                    if (bitmap.width >= bitmap.height) {
                        binding.processingImage.layoutParams.height =
                            if (bitmap.height >= binding.workArea.height) binding.workArea.height else ViewGroup.LayoutParams.WRAP_CONTENT
                        binding.processingImage.layoutParams.width =
                            if (bitmap.height >= binding.workArea.height) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    } else {
                        binding.processingImage.layoutParams.height = 0
                        binding.processingImage.layoutParams.width =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    binding.processingImage.let {
                        // Coil loads the bitmap into the view asynchronously rather than setting
                        // it directly.
                        it.context.imageLoader.enqueue(
                            ImageRequest.Builder(it.context)
                                .data(bitmap)
                                .target(it)
                                .build()
                        )
                    }
                }
            }
        }

        try {
            if (subscriptionStatus) {
                // post waits until the list has been laid out; if the holder at the saved position
                // is not bound, findViewHolderForAdapterPosition returns null and nothing is
                // clicked.
                binding.backgrounds.post {
                    binding.backgrounds.findViewHolderForAdapterPosition(viewModel.selectedBackgroundPos.value)
                        ?.itemView?.performClick()
                }

                viewModel.removeProcessingImagePosition()
                cropUriList.clear()
                subscriptionStatus = false
            }
        } catch (e: Exception) {
            // Any exception from this re-selection is printed and ignored, so view setup
            // continues.
            e.printStackTrace()
        }

        bind(viewModel.showSwipeMessageProperty) { showSwipeScreen ->
            if (showSwipeScreen) {
                binding.swipeMessage.showWithAlphaAnimation(300L)
            } else {
                binding.swipeMessage.hideWithAlphaAnimation(300L)
            }
        }

        // In batch mode the result replaces the current item's bitmap, and then the counter
        // advances. For example, with 2 images the first result moves the counter from 0 to 1 and
        // requests image 1; the second moves it to 2, which ends processing: the processing
        // markers are cleared and the replacement layout is shown.
        bindNonNull(viewModel.backgroundlessImageProperty) { backgroundlessImage ->
            if (isBatchMode) {
                updatingProcessedBatchImage(backgroundlessImage)
                processingBatchImageCount++
                if (processingBatchImageCount >= imageList.size) {
                    processingImageList.forEachIndexed { index, it ->
                        it.isProcessing = false
                        processImageAdapter?.notifyItemChanged(index)
                    }
                    setReplaceBgLayoutForBatchMode()
                } else {
                    processingBatchImage()
                }
            } else {
                setReplaceBgLayout(backgroundlessImage)
            }
        }

        // In batch mode the initial preview and crop-rotate button are left alone. The batch-mode
        // entry is shown only outside batch mode and when the package name lacks "sky", but it is
        // hidden in either mode.
        bind(viewModel.showInitialPreviewProperty) { showInitialPreview ->
            if (showInitialPreview) {
                if (!isBatchMode) {
                    binding.initialPreview.showWithAlphaAnimation(300L)
                    binding.cropRotateBtn.showWithAlphaAnimation(300)
                    if (!isSkyApp) {
                        binding.batchModeLayout.showWithAlphaAnimation(300)
                    }
                }

                binding.opacityPattern.hide()
                binding.cropDimensionLayout.showWithAlphaAnimation(300)
            } else {
                if (!isBatchMode) {
                    binding.initialPreview.hideWithAlphaAnimation(300L)
                    binding.cropRotateBtn.hideWithAlphaAnimation(300)
                }
                binding.opacityPattern.show()
                binding.cropDimensionLayout.hideWithAlphaAnimation(300)
                if (!isSkyApp) {
                    binding.batchModeLayout.hideWithAlphaAnimation(300)
                }
            }
        }

        // Sizes the image view by orientation before any bitmap is shown: a wide or square image
        // gets a wrapping height and width 0, and a portrait one gets the reverse.
        bindNonNull(viewModel.originalImageObtainedProperty) { originalImage ->
            val imageWidth = originalImage.width
            val imageHeight = originalImage.height
            val imageBg = binding.processingImage
            if (imageWidth >= imageHeight) {
                imageBg.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                imageBg.layoutParams.width = 0
            } else {
                imageBg.layoutParams.height = 0
                imageBg.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        // Single-mode start: the optimized bitmap is shown under the progress animation, and a
        // mask is requested for imageList[0] at index 0, using the work area's current height and
        // width.
        bindNonNull(viewModel.optimizedOriginalImageObtainedProperty) { optimizedBitmap ->
            binding.processingImage.setImageBitmap(optimizedBitmap)
            binding.opacityPattern.show()
            binding.progressLine.startHorizontalMovementAnimation(1000)
            viewModel.onMaskUriObtained(
                args.imageSource,
                image = imageList[0],
                binding.workArea.height,
                binding.workArea.width,
                0
            )
        }

        bindNonNull(viewModel.sharingImagesProperty) {
            // Each part of the single result is wrapped into a one-element array for the share
            // screen; the second part must be non-null.
            findNavController().navigate(
                ImageProcessingFragmentDirections.toShareFragment(
                    arrayListOf(it.first).toTypedArray(),
                    arrayListOf(it.second!!).toTypedArray(),
                    arrayListOf(it.third).toTypedArray()
                )
            )
            viewModel.onAfterNavigateForward()
        }

        bindNonNull(viewModel.sharingImagesListProperty) {
            // All three lists must be non-null; navigation is posted to the UI thread because this
            // property may be delivered from elsewhere.
            requireActivity().runOnUiThread {
                findNavController().navigate(
                    ImageProcessingFragmentDirections.toShareFragment(
                        it.first!!.toTypedArray(),
                        it.second!!.toTypedArray(),
                        it.third!!.toTypedArray()
                    )
                )
                viewModel.onAfterNavigateForward()
            }
        }

        bind(viewModel.showBlockingProperty) { showBlocking ->
            if (showBlocking) {
                binding.blocking.show()
            } else {
                binding.blocking.hide()
            }
        }

        // Emissions of this property are handled by a separate BackgroundSelectionHandler that
        // receives the view model and this fragment.
        bindNonNull(
            viewModel.backgroundTransformImageProperty,
            BackgroundSelectionHandler(viewModel, this)
        )

        bind(viewModel.showBillingViewsProperty) { show ->
            if (show) {
                binding.purchaseBtn.show()
                binding.watermarkClickPlace.show()
                binding.ivCropPremium.show()
                binding.ivBatchPremium.show()
            } else {
                binding.purchaseBtn.hide()
                binding.watermarkClickPlace.hide()
                binding.ivCropPremium.hide()
                binding.ivBatchPremium.hide()
            }
        }

        // Only a true value opens the purchase screen.
        bindNonNull(viewModel.openPurchaseScreenProperty) { openPurchaseScreen ->
            if (openPurchaseScreen) {
                openPurchaseScreen()
                viewModel.onAfterNavigateForward()
            }
        }

        bindNonNull(viewModel.cachedBatchImageForCropProperty) {
            batchCropUriList.clear()
            // Null entries are replaced with a parsed Uri so that positions stay aligned with the
            // batch items. The property is then reset to null after copying.
            viewModel.cachedBatchImageForCropProperty.value!!.map { it ?: Uri.parse("") }
                .forEach { batchCropUriList.add(it) }
            viewModel.cachedBatchImageForCropProperty.value = null
        }

        bindNonNull(viewModel.cachedImageForCropProperty) {
            requireActivity().runOnUiThread {
                // In batch mode one Uri is collected per item, and the next index is requested,
                // preferring transformBlendedImage over blendedImage and flagging which was used.
                // For example, with 3 items, after the first Uri the size is 1, so index 1 is
                // requested; after the third the full list goes to the crop screen. Single mode
                // navigates with just this Uri.
                if (isBatchMode) {
                    cropUriList.add(it)
                    if (cropUriList.size < processingImageList.size) {
                        viewModel.cachedImageForCropProperty.value = null
                        viewModel.imageWithTransformedBgObtained(
                            (processingImageList[cropUriList.size].transformBlendedImage
                                ?: processingImageList[cropUriList.size].blendedImage!!),
                            cropUriList.size,
                            processingImageList[cropUriList.size].transformBlendedImage != null
                        )
                    } else {
                        navigateToCrop(cropUriList)
                        viewModel.cachedImageForCropProperty.value = null
                    }
                } else {
                    navigateToCrop(arrayListOf(it))
                    viewModel.cachedImageForCropProperty.value = null
                }
            }
        }

        // Uris prepared from a gallery multi-selection send the user to the image chooser screen.
        bindNonNull(viewModel.cachedImageUriPropertyList) {
            navigateToProcessingMultiple(it)
        }

        binding.closeButton.onClick {
            args.toBundle().clear()
            findNavController().popBackStack()
        }

        binding.stopProgressBtn.onClick {
            args.toBundle().clear()
            findNavController().popBackStack()
        }

        // Sets isBGTransformClick so that the list handler above navigates once the transform pair
        // for the selected position arrives.
        binding.cropRotateBtn.onClick {
            isBGTransformClick = true
            binding.blocking.show()
            binding.saveProgressText.text = getString(R.string.preparing_images)
            viewModel.onBackgroundTransformClicked(selectedPosBGTransform)
        }

        binding.cropDimensionLayout.onClick {
            openCropScreen()
        }

        binding.batchModeLayout.onClick {
            selectMultipleImageFromGallery()
        }


        binding.shareButton.onClick { onShareButtonClick() }
        binding.initialPreview.onClick { viewModel.onInitialPreviewClicked() }
        binding.purchaseBtn.onClick { openPurchaseScreen() }
        binding.watermarkClickPlace.onClick { openPurchaseScreen() }

        // In batch mode the selected item's transformBlendedImage is replaced by the bitmap the
        // view model builds from the cropped Uri, or set to null for a null Uri. The same position
        // in either crop list is overwritten only when it exists. Single mode hands the Uri to the
        // view model and requires it non-null.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Uri>(CROPPED_BG)
            ?.observe(viewLifecycleOwner) {
                if (isBatchMode) {
                    if (selectedPosBGTransform < processingImageList.size) {
                        processingImageList[selectedPosBGTransform].transformBlendedImage =
                            it?.let { it1 -> viewModel.croppedBackgroundBatchImageObtained(it1) }
                        if (cropUriList.size > selectedPosBGTransform)
                            cropUriList[selectedPosBGTransform] = it

                        if (batchCropUriList.size > selectedPosBGTransform)
                            batchCropUriList[selectedPosBGTransform] = it
                    }
                } else {
                    viewModel.croppedBackgroundImageObtained(it!!)
                }
            }
        // Removing the key after observing means a later getLiveData for CROPPED_BG starts without
        // this result.
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<Uri>(CROPPED_BG)

        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<ArrayList<Uri?>>(CROPPED_FG)
                .observe(viewLifecycleOwner) {
                    // Each position updates its item's transformed bitmap, and positions beyond
                    // the item list are skipped. A null Uri clears the bitmap but leaves both crop
                    // lists unchanged at that position.
                    if (isBatchMode) {
                        it.forEachIndexed { pos, uri ->
                            if (pos < processingImageList.size)
                                processingImageList[pos].transformBlendedImage =
                                    uri?.let { it1 -> viewModel.croppedBackgroundBatchImageObtained(it1) }
                            if (uri != null && batchCropUriList.size > pos)
                                batchCropUriList[pos] = uri

                            if (uri != null && pos < cropUriList.size)
                                cropUriList[pos] = uri
                        }
                    } else {
                        viewModel.croppedBackgroundImageObtained(it[0]!!)
                    }
                    // The result is removed once handled, so it is not applied again on a later
                    // observation.
                    savedStateHandle.remove<ArrayList<Uri?>>(CROPPED_FG)
                }
        }
    }

    /**
     * Collects blended bitmaps in item order, nulls included, so that the view model can build
     * crop-ready images for every position.
     */
    private fun addCropList() {
        val imageList = ArrayList<Bitmap?>()
        processingImageList.forEach {
            imageList.add(it.blendedImage)
        }
        viewModel.imageWithBatchTransformedBgObtained(imageList)
    }

    /**
     * Batch sharing needs the PRO plan. Otherwise sharing proceeds for a free background or a PRO
     * plan. A null selected preview counts as not free, so only PRO users may share then; everyone
     * else goes to purchase.
     */
    private fun onShareButtonClick() {
        if (isBatchMode && viewModel.activeSubscriptionPlanProperty.value != SubscriptionPlan.PRO) {
            openPurchaseScreen()
        } else {
            if (viewModel.selectedBackgroundPreviewProperty.value?.isFree == true) {
                binding.blocking.show()
                viewModel.onShareClicked(isBatchMode, processingImageList)
            } else {
                if (viewModel.activeSubscriptionPlanProperty.value == SubscriptionPlan.PRO) {
                    binding.blocking.show()
                    viewModel.onShareClicked(isBatchMode, processingImageList)
                } else {
                    openPurchaseScreen()
                }
            }
        }
    }

    /**
     * Unlike the single-mode layout, no bitmap is set and the progress line is untouched; the
     * batch progress bar is hidden instead.
     */
    private fun setReplaceBgLayoutForBatchMode() {
        binding.toolbarTitle.text = getString(R.string.image_processing_finished_toolbar_title)
        binding.processingBar.hide()
        binding.stopProgressBtn.hide()
        binding.closeButton.show()
        binding.shareButton.showWithAlphaAnimation(500)
        binding.themesList.showWithAlphaAnimation(500)
        binding.themesList.isClickable = true
        binding.backgrounds.showWithAlphaAnimation(500)
        binding.backgrounds.isClickable = true
    }

    private fun setReplaceBgLayout(backgroundlessImage: Bitmap) {
        binding.toolbarTitle.text = getString(R.string.image_processing_finished_toolbar_title)
        binding.processingImage.setImageBitmap(backgroundlessImage)
        binding.initialPreview.setImage(backgroundlessImage)
        binding.progressLine.clearAnimation()
        binding.stopProgressBtn.hide()
        binding.closeButton.show()
        binding.progressLine.hide()
        binding.shareButton.showWithAlphaAnimation(500)
        binding.themesList.showWithAlphaAnimation(500)
        binding.themesList.isClickable = true
        binding.backgrounds.showWithAlphaAnimation(500)
        binding.backgrounds.isClickable = true
    }

    /**
     * A new theme adapter is made on each call, but the preview adapter is made only once per
     * fragment instance and reused when the view is recreated. Any exception is printed and
     * ignored.
     */
    private fun setPreviewBgAdapter() {
        try {
            previewThemesAdapter = BackgroundThemeAdapter {
                viewModel.onThemeClicked(it)
            }
            bindAdapter(viewModel.themesListProperty, previewThemesAdapter!!)

            binding.themesList.adapter = previewThemesAdapter
            binding.themesList.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

            if (previewImagesAdapter == null) previewImagesAdapter = BackgroundPreviewAdapter(
                clickCallback = { item, pos ->
                    viewModel.selectedBackgroundPos.value = pos
                    binding.opacityPattern.hide()
                    selectedBgPreview = item
                    isBGBlendClick = true
                    if (isBatchMode) {
                        // A new batch blend clears the collected crop Uris and every earlier
                        // transformed bitmap, so later crops are rebuilt from the new blends. The
                        // request starts at blendingOriginalBatchImageCount, which is 0 between
                        // completed runs.
                        binding.processingBar.show()
                        cropUriList.clear()
                        processingImageList.forEachIndexed { index, processingItem ->
                            processingItem.transformBlendedImage = null
                            processImageAdapter?.notifyItemChanged(index)
                        }
                    }
                    viewModel.onBackgroundPreviewClicked(
                        item,
                        blendingOriginalBatchImageCount
                    )
                },
                addCustomBGPreviewCallback = {
                    viewModel.onAddCustomBackgroundClicked()
                    addCustomPreviewBG()
                }
            )
            bindAdapter(viewModel.imagePreviewsListProperty, previewImagesAdapter!!)

            binding.backgrounds.adapter = previewImagesAdapter
            binding.backgrounds.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A two-column staggered grid whose adapter holds the live item list and this fragment as the
     * cell click listener.
     */
    private fun setProcessingAdapter() {
        binding.imageList.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        processImageAdapter =
            ProcessImageAdapter(processingImageList, requireActivity(), this)
        processImageAdapter!!.setHasStableIds(true)
        binding.imageList.adapter = processImageAdapter
    }

    /**
     * Does nothing once every image is processed. Otherwise it requests the mask for the image at
     * the counter and marks only that cell as processing; for example, with counter 1 of 3, only
     * cell 1 shows as processing.
     */
    private fun processingBatchImage() {
        if (processingBatchImageCount >= imageList.size)
            return
        viewModel.onMaskUriObtained(
            args.imageSource,
            image = imageList[processingBatchImageCount],
            binding.workArea.height,
            binding.workArea.width,
            processingBatchImageCount
        )
        processingImageList.forEachIndexed { index, it ->
            it.isProcessing = index == processingBatchImageCount
            processImageAdapter?.notifyItemChanged(index)
        }
    }

    /**
     * Called before the counter advances, so the index still points at the image that was just
     * processed; every cell is refreshed, not only the changed one.
     */
    private fun updatingProcessedBatchImage(bitmap: Bitmap) {
        processingImageList.forEachIndexed { index, it ->
            if (index == processingBatchImageCount) {
                it.image = bitmap
            }
            processImageAdapter?.notifyItemChanged(index)
        }
    }

    /**
     * Only the first result entry is inspected, since a single permission is requested. A denial
     * with no rationale to show leads to the permanently-denied dialog; a grant opens the gallery.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissions.entries.first().let {
                if (!it.value) {
                    if (!shouldShowRequestPermissionRationale(it.key)) {
                        showPermissionDeniedAtAllDialog(it.key)
                    }
                } else {
                    selectImageFromGallery()
                }
            }
        }

    /**
     * A cancelled pick yields null and is ignored; the chosen background is tied to the current
     * processing index.
     */
    private val selectImageFromGalleryResult =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) viewModel.customBGObtained(uri, processingBatchImageCount)
        }

    /**
     * A multi-selection arrives in clipData; without it, the single data Uri is used and must be
     * non-null.
     */
    private val selectMultipleImageFromGalleryResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                binding.saveProgressText.text = getString(R.string.preparing_images)
                binding.blocking.show()
                val data: Intent = result.data!!
                val imageList = arrayListOf<Uri>()
                data.clipData?.let {
                    for (i in 0 until it.itemCount) {
                        imageList.add(it.getItemAt(i).uri)
                    }
                    viewModel.onMultipleImageSelectedFromGallery(imageList)
                } ?: run {
                    val imageUri: Uri? = data.data
                    viewModel.onImageSelectedFromGallery(imageUri!!)
                }
            }
        }

    private fun selectImageFromGallery() {
        selectImageFromGalleryResult.launch("image/*")
    }

    /**
     * The gallery opens directly when read access is already granted; otherwise the launcher above
     * asks for it.
     */
    private fun addCustomPreviewBG() {
        checkPermission(
            permission = Manifest.permission.READ_EXTERNAL_STORAGE,
            callbackIfGranted = { selectImageFromGallery() },
            requestPermissionCallback = { requestPermissionLauncher.launch(arrayOf(it)) }
        )
    }

    private fun showErrorAndBack() {
        showBasicErrorDialog()
        findNavController().popBackStack()
    }

    /**
     * Uses the purchase action defined on the choose-image screen's directions.
     */
    private fun openPurchaseScreen() {
        findNavController().navigate(
            ChooseImageFragmentDirections.toPurchaseFragment()
        )
        viewModel.onAfterNavigateForward()
    }

    /**
     * Single mode prefers the already-collected crop Uris and clears them after navigating.
     * Without any, it asks the view model to prepare the blended image at index 0, untransformed,
     * and the result arrives through cachedImageForCropProperty. Batch mode sends batchCropUriList
     * whenever a blended image exists.
     */
    private fun openCropScreen() {
        if (!isBatchMode) {
            if (cropUriList.size > 0) {
                navigateToCrop(cropUriList)
                cropUriList.clear()
            } else if (viewModel.blendedImageProperty.value != null) {
                binding.blocking.show()
                binding.saveProgressText.text = getString(R.string.preparing_images)
                viewModel.imageWithTransformedBgObtained(
                    viewModel.blendedImageProperty.value!!,
                    0,
                    false
                )
            } else {
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.image_not_found),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        } else {
            if (viewModel.blendedImageProperty.value != null) {
                binding.blocking.show()
                binding.saveProgressText.text = getString(R.string.preparing_images)
                Log.e("batch CropUriList", batchCropUriList.size.toString())
                navigateToCrop(batchCropUriList)
            } else {
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.image_not_found),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    private fun navigateToCrop(uriList: ArrayList<Uri>) {
        findNavController().navigate(
            ImageProcessingFragmentDirections.toCropImageFragment(uriList.toTypedArray())
        )
        viewModel.onAfterNavigateForward()
    }

    private fun selectMultipleImageFromGallery() {
        // The chooser action is overwritten by ACTION_GET_CONTENT, so this becomes a multi-select
        // image picker.
        val intent = Intent(Intent.ACTION_CHOOSER)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        selectMultipleImageFromGalleryResult.launch(intent)
    }

    private fun navigateToProcessingMultiple(imageList: ArrayList<Uri>) {
        requireActivity().runOnUiThread {
            binding.blocking.hide()
            findNavController().navigate(
                ImageProcessingFragmentDirections.toImageChooserFragment(imageList.toTypedArray())
            )
        }
        viewModel.onAfterNavigateForward()
    }

    /**
     * Clicking a batch cell selects that position and requests its transform, like the crop-rotate
     * button but for that cell.
     */
    override fun onCellClickListener(selectedPos: Int) {
        selectedPosBGTransform = selectedPos
        isBGTransformClick = true
        binding.blocking.show()
        binding.saveProgressText.text = getString(R.string.preparing_images)
        viewModel.onBackgroundTransformClicked(selectedPosBGTransform)
    }

    /**
     * isShowAd is true when the plan is not PRO and the selected background is not free. The
     * selected preview and the item's uri and path must be non-null here. isTransparentBG is true
     * when the preview path contains "#00000".
     */
    private fun getBGTransformImage() {
        binding.blocking.hide()
        isBGTransformClick = false
        val isShowAd =
            viewModel.activeSubscriptionPlanProperty.value != SubscriptionPlan.PRO && !viewModel.selectedBackgroundPreviewProperty.value!!.isFree
        val isTransparentBG =
            viewModel.selectedBackgroundPreviewProperty.value!!.path.contains("#00000")
        findNavController().navigate(
            ImageProcessingFragmentDirections.toBackgroundTransformationFragment(
                processingImageList[selectedPosBGTransform].imageUri!!,
                processingImageList[selectedPosBGTransform].imagePath!!,
                selectedPosBGTransform,
                isBatchMode,
                isShowAd,
                isTransparentBG
            )
        )
        viewModel.onAfterNavigateForward()
    }
}

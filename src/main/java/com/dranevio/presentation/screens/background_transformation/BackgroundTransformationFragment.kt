/*
 * Runs an editing screen that places a backgroundless image over a background image, captures the
 * combined view as a bitmap and returns it to the previous screen. After the root view has a size,
 * the view model is started with the navigation arguments. Its properties then push images,
 * transformation state and the subscription plan into the custom image view and the banner. On
 * accept, the capture is trimmed by removeMargins and passed to the view model, whose resulting
 * URI is stored on the previous back-stack entry under CROPPED_BG before this screen pops.
 */
package com.dranevio.presentation.screens.background_transformation

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.github.beldetra.properties.android.onClick
import com.github.beldetra.properties.androidx.bind
import com.github.beldetra.properties.androidx.bindNonNull
import com.dranevio.R
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.util.PackageManager
import com.dranevio.databinding.FragmentBackgroundTransformationBinding
import com.dranevio.di.openBannerApp
import com.dranevio.presentation.hide
import com.dranevio.presentation.show
import com.dranevio.presentation.screens.chooseimage.ChooseImageFragmentDirections
import com.dranevio.presentation.screens.imageprocessing.CROPPED_BG

import org.koin.androidx.viewmodel.ext.android.viewModel

class BackgroundTransformationFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws if it is read
     * outside that window.
     */
    private var _binding: FragmentBackgroundTransformationBinding? = null

    private val binding
        get() = _binding!!

    private val viewModel by viewModel<BackgroundTransformationFragmentViewModel>()

    private val args: BackgroundTransformationFragmentArgs by navArgs()

    /**
     * Starts as true and is replaced by the navigation argument only when the package name does
     * not contain "sky", so in that case it stays true.
     */
    var isBatchMode: Boolean = true

    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Chooses which colour removeMargins treats as margin, so it must be set before any capture
     * runs.
     */
    private var isBlackBgSelected = false

    /**
     * Updated only by the FREE and PRO branches of the subscription binding; any other plan value
     * leaves the previous value in place.
     */
    private var isProPlan: Boolean = false

    private var isSkyApp = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBackgroundTransformationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A plain substring test on the package name; it decides both the layer-selector
        // visibility here and the whole accept path below.
        isSkyApp = PackageManager().packageName.contains("sky")

        if (isSkyApp) {
            binding.rgObjectChoose.visibility = View.INVISIBLE
        } else {
            isBatchMode = args.isBatchMode
        }

        viewModel.run {
            // The position comes from the view model using the total image count, so the view
            // reopens on the image that saveProcessingImagePosition recorded.
            bindNonNull(backgroundImagesProperty) {
                binding.backgroundImageView.setImages(
                    it.first,
                    it.second,
                    viewModel.getProcessingImagePosition(args.backgroundImageCount)
                )

                binding.backgroundImageView.setWaterMarkNeeded(isWaterMarkNeeded.value)
                // Read here rather than in onViewCreated, so removeMargins uses the flag that was
                // in effect when the images arrived.
                isBlackBgSelected = args.isBlackBgSelected

                if (isBlackBgSelected)
                    binding.backgroundImageView.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.transparent_black_4
                        )
                    )

                // Reapplied after setImages, because the view's transformation state applies to
                // whichever images are currently set.
                transformationStateProperty.value?.also {
                    binding.backgroundImageView.setTransformationState(it)
                }
            }

            bindNonNull(optimizedBackgroundImagesProperty) {
                // apply transformation state again because the new image is set
                transformationStateProperty.value?.also {
                    binding.backgroundImageView.setTransformationState(it)
                }
            }

            // The URI is written to the previous entry's saved state before popping, so the screen
            // underneath can read CROPPED_BG when it resumes.
            bindNonNull(cachedImageWithTransformedBackgroundProperty) { uri ->
                findNavController().also { navController ->
                    navController.previousBackStackEntry?.also { entry ->
                        entry.savedStateHandle?.also {
                            it.set(CROPPED_BG, uri)
                        }
                    }
                    navController.popBackStack()
                }
            }

            // FREE shows the ad banner and the watermark tap area, while PRO hides both; these
            // views are clickable and lead to the banner app and the purchase screen.
            bind(subscriptionPlanProperty) {
                when (it) {
                    SubscriptionPlan.FREE -> {
                        isProPlan = false

                        binding.adBanner.show()
                        binding.watermarkClickPlace.show()
                    }
                    SubscriptionPlan.PRO   -> {
                        isProPlan = true

                        binding.adBanner.hide()
                        binding.watermarkClickPlace.hide()
                    }
                    else -> {
                    }
                }
            }
        }

        binding.root.apply {
            // If the root already has a final size, it is measured now. Otherwise a one-shot
            // layout listener measures it later, so onInitViewFinished runs once either way, after
            // width and height are known.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                screenWidth = width

                val typedValue = TypedValue()
                if (requireActivity().theme.resolveAttribute(
                        android.R.attr.actionBarSize,
                        typedValue,
                        true
                    )
                ) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        typedValue.data,
                        resources.displayMetrics
                    )
                    // Subtracts the resolved action-bar size, for example 1920 − 168 = 1752
                    // pixels. If the attribute does not resolve, screenHeight stays 0.
                    screenHeight = height - actionBarHeight
                }

                viewModel.onInitViewFinished(
                    args.backgroundlessImageUri,
                    args.backgroundImagePath,
                    args.isWatermarkNeeded
                )
            } else {
                addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View, left: Int, top: Int, right: Int,
                            bottom: Int, oldLeft: Int, oldTop: Int,
                            oldRight: Int, oldBottom: Int
                        ) {
                            // Removes itself first, so later layout passes do not restart the view
                            // model.
                            v.removeOnLayoutChangeListener(this)

                            screenWidth = v.width

                            val typedValue = TypedValue()
                            if (requireActivity().theme.resolveAttribute(
                                    android.R.attr.actionBarSize,
                                    typedValue,
                                    true
                                )
                            ) {
                                val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                                    typedValue.data,
                                    resources.displayMetrics
                                )
                                screenHeight = v.height - actionBarHeight
                            }

                            viewModel.onInitViewFinished(
                                args.backgroundlessImageUri,
                                args.backgroundImagePath,
                                args.isWatermarkNeeded
                            )
                        }
                    }
                )
            }
        }

        binding.acceptButton onClick {
            if (isSkyApp) {
                binding.blocking.show()
                // This path skips the purchase gate and margin trimming and takes the bitmap
                // directly from the custom view.
                binding.backgroundImageView.getResultBitmap {
                    viewModel.imageWithTransformedBgObtained(
                        it,
                        args.backgroundImageCount,
                        isBatchMode = isBatchMode
                    )
                }
            } else {

                // Batch processing needs PRO; a free user in batch mode is sent to the purchase
                // screen instead of saving.
                if (isBatchMode && !isProPlan) {
                    openPurchaseScreen()
                } else {
                    // Hides the frame and ends any foreground drag before capture, so neither
                    // appears in the copied pixels.
                    binding.backgroundImageView.setFrameVisible(false)
                    binding.backgroundImageView.onFgTransformingStop()

                    val handler = Handler()
                    // The 50 ms delay gives the view a frame to redraw without the frame before
                    // its pixels are read.
                    handler.postDelayed({
                        binding.blocking.show()

                        // Records the visible image position before capture so a later visit
                        // resumes on the same image.
                        viewModel.saveProcessingImagePosition(
                            binding.backgroundImageView.getCurrentImagePosition(),
                            args.backgroundImageCount
                        )

                        // From API 26 the pixels are copied from the window surface
                        // asynchronously. Older versions render the view synchronously through its
                        // drawing cache.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getBitmapFromView(
                                binding.backgroundImageView,
                                requireActivity()
                            ) {
                                val bitmap = removeMargins(it)

                                if (bitmap != null)
                                    viewModel.imageWithTransformedBgObtained(
                                        bitmap,
                                        args.backgroundImageCount,
                                        isBatchMode = isBatchMode
                                    )
                            }

                        } else {
                            // getBitmap renders backgroundImageView alone, and removeMargins trims
                            // its background-coloured margins.
                            val bitmap =
                                removeMargins(getBitmap(binding.backgroundImageView))

                            if (bitmap != null)
                                viewModel.imageWithTransformedBgObtained(
                                    bitmap,
                                    args.backgroundImageCount,
                                    isBatchMode = isBatchMode
                                )
                        }
                    }, 50)
                }
            }
        }

        binding.closeButton onClick {
            findNavController().popBackStack()
        }

        binding.adBanner onClick { openBannerApp() }
        binding.watermarkClickPlace onClick { openPurchaseScreen() }

        // Checking background lets gestures move the background layer, and checking foreground
        // moves the foreground layer; other ids change nothing.
        binding.rgObjectChoose.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == binding.background.id) {
                binding.backgroundImageView.setBackgroundTransforming(true)
            } else if (checkedId == binding.foreground.id) {
                binding.backgroundImageView.setBackgroundTransforming(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // Crops the solid background-colored margins from all four sides of the bitmap
    fun removeMargins(bmp: Bitmap): Bitmap {
        // Must match the colour the view paints around the image. The black-background option uses
        // the first constant, and the default case uses the second.
        val bgColor = if (isBlackBgSelected)
            Color.parseColor("#99000000")
        else
            Color.parseColor("#FF000000")
        val pixels = IntArray(bmp.width * bmp.height)
        // Indexed as pArr[x][y], so pArr.size is the bitmap width and pArr[0].size is its height.
        val pArr = Array<IntArray>(bmp.width) { IntArray(bmp.height) }
        var x = 0
        var y = 0
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        // getPixels fills the array row by row, so x advances first and wraps into the next row
        // when it reaches the width.
        for(pixel in pixels) {
            pArr[x][y] = pixel
            x++
            if(x >= bmp.width) {
                x = 0
                y++
                if(y >= bmp.height) break
            }
        }

        var left = 0
        var top = 0
        var right = 0
        var bottom = 0

        // Scans rows from the top; the first row with any pixel that differs from bgColor becomes
        // the top offset.
        outer@for(height in 0 until pArr[0].size) {
            for(width in pArr.indices) {
                if(pArr[width][height] != bgColor) {
                    top = height
                    break@outer
                }
            }
        }

        outer@for(height in pArr[0].size - 1 downTo 0) {
            for(width in pArr.indices) {
                if(pArr[width][height] != bgColor) {
                    // Stored as a count of rows below the last content row: with a height of 80
                    // and content ending at row 74, bottom = 80 − 74 − 1 = 5.
                    bottom = bmp.height - height - 1
                    break@outer
                }
            }


        }

        // Columns are scanned the same way from the left to find the first column that holds
        // content.
        outer@for(width in pArr.indices) {
            for(height in 0 until pArr[0].size) {
                if(pArr[width][height] != bgColor) {
                    left = width
                    break@outer
                }
            }
        }

        outer@for(width in pArr.size - 1 downTo 0) {
            for(height in 0 until pArr[0].size) {
                if(pArr[width][height] != bgColor) {
                    // With a width of 100 and content ending at column 89, right = 10.
                    right = bmp.width - width - 1
                    break@outer
                }
            }


        }

        // With those example offsets and left = 10, top = 5, the crop is 80 × 70. If every pixel
        // matches bgColor, all offsets stay 0 and the bitmap covers the whole source.
        return Bitmap.createBitmap(bmp, left, top, bmp.width - right - left, bmp.height - top - bottom)
    }

    /**
     * Copies the cached rendering before the cache is disabled, because disabling it releases the
     * cache bitmap.
     */
    private fun getBitmap(view: View) : Bitmap {
        view.setDrawingCacheEnabled(true)
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        view.setDrawingCacheEnabled(false)
        return bitmap
    }

    /**
     * Copies the view's on-screen rectangle from the window, so anything drawn over the view
     * inside that area is captured too. The callback runs only on SUCCESS; on any other result, or
     * when the request throws IllegalArgumentException, nothing is delivered and the blocking
     * overlay stays visible.
     */
    fun getBitmapFromView(view: View, activity: Activity, callback: (Bitmap) -> Unit) {
        activity.window?.let { window ->
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val locationOfViewInWindow = IntArray(2)
            view.getLocationInWindow(locationOfViewInWindow)

            try {
                PixelCopy.request(
                    window,
                    Rect(
                        locationOfViewInWindow[0],
                        locationOfViewInWindow[1],
                        locationOfViewInWindow[0] + view.width,
                        locationOfViewInWindow[1] + view.height
                    ),
                    bitmap,
                    { copyResult ->
                        if (copyResult == PixelCopy.SUCCESS)
                            callback(bitmap)
                    },
                    Handler()
                )
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    private fun openPurchaseScreen() {
        // Hands the current transformation state to the view model before navigating to the
        // purchase screen.
        viewModel.onPurchaseClicked(binding.backgroundImageView.getTransformationState())
        val destination = ChooseImageFragmentDirections.toPurchaseFragment()
        findNavController().navigate(destination)
    }
}

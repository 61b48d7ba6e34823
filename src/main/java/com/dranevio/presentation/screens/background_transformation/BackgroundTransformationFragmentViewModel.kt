/*
 * Holds the state of the background transformation screen in observable properties. It loads the
 * background-removed image and the chosen background off the main thread, then publishes full and
 * optimized bitmap pairs on the main thread. It also caches blended results as files and mirrors
 * the billing manager's subscription plan into a property. Processing positions are passed
 * straight through to preferences.
 */
package com.dranevio.presentation.screens.background_transformation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.propertyOf
import com.dranevio.data.billing.BillingManager
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.prefs.ProcessingImagePosition
import com.dranevio.domain.prefs.PreferencesRepo
import com.dranevio.domain.providers.ImageProvider
import com.dranevio.domain.repos.ASSETS_PATH
import com.dranevio.domain.repos.BackgroundPreviewsRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackgroundTransformationFragmentViewModel(
    private val imageProvider: ImageProvider,
    private val billingManager: BillingManager,
    private val backgroundPreviewsRepo: BackgroundPreviewsRepo,
    private val preferencesRepo: PreferencesRepo

) : ViewModel() {

    /**
     * The first element is the foreground image and the second is the background, and the
     * optimized pair below keeps the same order.
     */
    val backgroundImagesProperty: MutableProperty<Pair<Bitmap,Bitmap>?> = propertyOf(null)
    val isWaterMarkNeeded: MutableProperty<Boolean> = propertyOf(false)
    val optimizedBackgroundImagesProperty: MutableProperty<Pair<Bitmap,Bitmap>?> = propertyOf(null)

    val cachedImageWithTransformedBackgroundProperty: MutableProperty<Uri?> = propertyOf(null)

    val subscriptionPlanProperty: MutableProperty<SubscriptionPlan> = propertyOf(SubscriptionPlan.FREE)
    val transformationStateProperty: MutableProperty<TransformationState?> = propertyOf(null)

    init {
        viewModelScope.launch {
            // Each plan that is emitted is copied into subscriptionPlanProperty so the view only
            // observes this ViewModel.
            billingManager.subscriptionPlan.subscribe {
                subscriptionPlanProperty.value = it
            }
        }
    }

    fun onInitViewFinished(bglessImageUri: Uri,  backgroundPath: String, watermarkNeeded: Boolean)
    {
        // Decoding and optimization run on the IO dispatcher, and only the results are switched
        // back to Main.
        viewModelScope.launch(Dispatchers.IO) {
            val imageBitmap = imageProvider.getBitmapFromUri(bglessImageUri)
            val optimizedImageBitmap = imageProvider.getBitmapWithOptimization(imageBitmap)

            // Bundled backgrounds come from assets, others are plain files
            val backgroundBitmap = if(!backgroundPath.contains(ASSETS_PATH)) {
                // Paths without ASSETS_PATH are treated as files, and decodeFile returns null when
                // the file cannot be decoded.
                BitmapFactory.decodeFile(backgroundPath)
            } else {
                backgroundPreviewsRepo.getPreviewBitmap(backgroundPath)
            }

            // When the background bitmap is null, none of the three properties change, so
            // observers keep their earlier values.
            backgroundBitmap?.let { bgBitmap ->
                val optimizedBitmap = imageProvider.getBitmapWithOptimization(bgBitmap)

                // All three properties are set in one block on Main, so observers never see a new
                // image paired with an old watermark flag.
                withContext(Dispatchers.Main) {
                    isWaterMarkNeeded.value = watermarkNeeded
                    backgroundImagesProperty.value = imageBitmap to bgBitmap
                    optimizedBackgroundImagesProperty.value = optimizedImageBitmap to optimizedBitmap }
            }
        }
    }

    fun imageWithTransformedBgObtained(bitmap: Bitmap, imageCount: Int, isBatchMode: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Batch mode gives each result its own name, so imageCount 3 yields "blended3.png",
            // while single mode always uses "blended.png".
            val filePath = if(isBatchMode){
                imageProvider.getCachedImageFileUriFromBitmap(bitmap, "blended${imageCount}.png")
            } else{
                imageProvider.getCachedImageFileUriFromBitmap(bitmap, "blended.png")
            }

            withContext(Dispatchers.Main){ cachedImageWithTransformedBackgroundProperty.value = filePath }
        }
    }

    fun saveProcessingImagePosition(currentImagePosition: ProcessingImagePosition, index: Int){
        // This runs synchronously on the caller's thread, unlike the loading methods above.
        preferencesRepo.setProcessingImagePosition(currentImagePosition, index)
    }

    fun getProcessingImagePosition(imageCount: Int): ProcessingImagePosition?{
        return preferencesRepo.getProcessingImagePosition(imageCount)
    }

    fun onPurchaseClicked(state: TransformationState) {
        // Only the property is updated, and this method makes no billing call itself.
        transformationStateProperty.value = state
    }
}

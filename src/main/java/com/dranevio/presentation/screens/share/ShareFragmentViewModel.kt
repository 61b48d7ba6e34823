/*
 * Backs a share screen that holds two matching lists of bitmaps, backgroundless and blended, and
 * exposes observable properties that the fragment watches for previews, preview selection, share
 * triggers, save state, the blocking layer and the error dialog. The fragment must call
 * bitmapsObtained first: it stores both lists and publishes an optimized copy of the first bitmap
 * of each. Preview clicks flip two private selection flags and mirror them into trigger
 * properties. Share and save clicks then choose an action from those flags and from the
 * subscription plan, which init keeps current. Saves run on IO coroutines and switch to Main only
 * to set saved flags or raise the error dialog.
 */
package com.dranevio.presentation.screens.share

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.beldetra.properties.propertyOf
import com.github.beldetra.properties.generic.zipWith
import com.github.beldetra.properties.triggerPropertyOf
import com.dranevio.data.analytics.AnalyticsTracker
import com.dranevio.data.billing.BillingManager
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.data.prefs.ProcessingImage
import com.dranevio.domain.prefs.PreferencesRepo
import com.dranevio.domain.providers.ImageProvider
import java.lang.Thread.sleep
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareFragmentViewModel (
    private val imageProvider: ImageProvider,
    billingManager: BillingManager,
    private val analyticsTracker: AnalyticsTracker,
    private val preferencesRepo: PreferencesRepo
) : ViewModel() {
    /**
     * The delegate object keeps its tag field between reads, so the class name is looked up once
     * per ViewModel; the value serves as the Log tag in the save coroutines.
     */
    private val log by object : ReadOnlyProperty<Any?, String> {
        private var tag = ""

        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            // the tag is resolved from the class name on first access
            if (tag.isEmpty()) tag = ShareFragmentViewModel::class.java.simpleName
            return tag
        }
    }

    /**
     * Starts as null, and each failed save sets it to true on Main.
     */
    val showErrorDialogProperty = triggerPropertyOf<Boolean?>(null)

    val backgroundlessImagesSavedLocally = propertyOf(false)
    val blendedImageSavedLocally = propertyOf(false)

    val selectBglessPreviewProperty = triggerPropertyOf(true)
    val selectBlendedPreviewProperty = triggerPropertyOf(true)
    val hideBlockingLayerProperty = triggerPropertyOf(false)

    val shareBackgroundlessImageProperty = triggerPropertyOf(false)
    val shareBlendedImageProperty = triggerPropertyOf(false)
    val shareBothImagesProperty = triggerPropertyOf(false)

    val optimizedImagesProperty = propertyOf<Pair<Bitmap, Bitmap>?>(null)
    val subscriptionPlanProperty = propertyOf(SubscriptionPlan.FREE)

    /**
     * Locks saving once nothing selected is left unsaved. Example: backgroundless saved,
     * backgroundless selected, blended unselected gives true. With both previews selected and only
     * backgroundless saved, it gives false, so the button stays usable for the blended save.
     */
    val needLockSaveButtonProperty = backgroundlessImagesSavedLocally.zipWith(blendedImageSavedLocally,
        selectBglessPreviewProperty, selectBlendedPreviewProperty)
    { backgroundlessImagesSaved, blendedImageSaved,
        isBackgroundlessSelected, isBlendedSelected ->
        (backgroundlessImagesSaved && blendedImageSaved) ||
                (backgroundlessImagesSaved && isBackgroundlessSelected && !isBlendedSelected) ||
                (blendedImageSaved && isBlendedSelected && !isBackgroundlessSelected)
    }

    /**
     * bitmapsObtained replaces both lists. Index i in each list pairs with personality[i] in the
     * save methods, so those lists must be at least as long.
     */
    private var backgroundlessBitmapList: ArrayList<Bitmap?> = arrayListOf()
    private var blendedBitmapList: ArrayList<Bitmap?> = arrayListOf()
    /**
     * The click handlers never clear both flags: a flag is cleared only while the other is set. So
     * at least one preview stays selected, starting from both.
     */
    private var bglessSelected = true
    private var blendedSelected = true


    /**
     * Copies each plan the billing manager emits into subscriptionPlanProperty. Until the first
     * emission, the plan reads as FREE.
     */
    init {
        viewModelScope.launch {
            billingManager.subscriptionPlan.subscribe {
                subscriptionPlanProperty.value = it
            }
        }
    }

    /**
     * Resets every share trigger and the blocking layer to false, so a later observer does not
     * replay a stale share.
     */
    fun onNavigationClicked() {
        shareBackgroundlessImageProperty.value = false
        shareBlendedImageProperty.value = false
        hideBlockingLayerProperty.value = false
        shareBothImagesProperty.value = false
    }

    /**
     * Requires both lists to have a non-null bitmap at index 0, otherwise the !! or the index
     * throws. Only those first bitmaps are optimized, for the preview pair.
     */
    fun bitmapsObtained(backgroundless: ArrayList<Bitmap?>,
                        blended: ArrayList<Bitmap?>) {
        //obtain and store bitmaps
        backgroundlessBitmapList = backgroundless
        blendedBitmapList = blended

        //get bitmaps with optimization
        val optimizedBackgroundlessBitmap =
            imageProvider.getBitmapWithOptimization(backgroundless[0]!!)
        val optimizedBlendedBitmap =
            imageProvider.getBitmapWithOptimization(blended[0]!!)

        optimizedImagesProperty.value =
            Pair(optimizedBackgroundlessBitmap, optimizedBlendedBitmap)
    }

    /**
     * The FREE plan shares only the blended image, whatever is selected. Other plans share what is
     * selected: both images, or just the one left selected.
     */
    fun shareClicked() {
        if (subscriptionPlanProperty.value == SubscriptionPlan.FREE) {
            shareBlendedImageProperty.value = true
        } else {
            if (bglessSelected && blendedSelected) shareBothImagesProperty.value = true
            else if (!bglessSelected && blendedSelected) shareBlendedImageProperty.value = true
            else if (bglessSelected && !blendedSelected) shareBackgroundlessImageProperty.value = true
        }
    }

    /**
     * Clicking the backgroundless preview clears it only while blended is also selected, and sets
     * it again only while blended is selected. When backgroundless is selected alone, the click
     * changes nothing.
     */
    fun bglessPreviewClicked() {
        //if blended image not ready
        if (blendedBitmapList == null) return
        //if blended and bgless selected
        if (bglessSelected && blendedSelected) {
            //then unselect bgless
            bglessSelected = false
            selectBglessPreviewProperty.value = false
        } else if (!bglessSelected && blendedSelected) {  //else if bgless not selected but blended selected
            //then select bgless
            bglessSelected = true
            selectBglessPreviewProperty.value = true
        }

    }

    /**
     * This mirrors bglessPreviewClicked with the roles swapped, so a click on the only selected
     * preview is ignored.
     */
    fun blendedPreviewClicked() {
        //if blended and bgless selected
        if (bglessSelected && blendedSelected) {
            //then unselect blended
            blendedSelected = false
            selectBlendedPreviewProperty.value = false
        } else if (bglessSelected && !blendedSelected) {  //else if blended not selected and bgless selected
            //then select blended
            blendedSelected = true
            selectBlendedPreviewProperty.value = true
        }
    }

    /**
     * Any plan other than PRO marks backgroundless as saved without writing it, then saves only
     * the blended images. Once the last blended save succeeds, both flags are true and
     * needLockSaveButtonProperty locks. For PRO, the choice depends on the selection and on what
     * is already saved.
     */
    fun saveLocalButtonClicked(personality: ArrayList<String>) {
        if (subscriptionPlanProperty.value != SubscriptionPlan.PRO) {
            backgroundlessImagesSavedLocally.value = true
            saveBlendedImage(personality)
        } else {
            //When both images selected
            if (bglessSelected && blendedSelected) {
                //When nothing saved yet
                if (!blendedImageSavedLocally.value && !backgroundlessImagesSavedLocally.value) {
                    startSaveBothImages(personality)
                } else if (blendedImageSavedLocally.value && !backgroundlessImagesSavedLocally.value) {  //When blended saved and backgroundless not saved
                    // Example: both selected and blended already saved, so only the backgroundless
                    // images are written.
                    saveBackgroundlessImage()
                } else if (!blendedImageSavedLocally.value && backgroundlessImagesSavedLocally.value) {  //When blended not saved and backgroundless saved
                    saveBlendedImage(personality)
                }
            }
            //When only blended image selected
            else if (!bglessSelected && blendedSelected) {
                //when blended not saved yet
                if (!blendedImageSavedLocally.value) {
                    saveBlendedImage(personality)
                } else {
                    //when blended saved
                    hideBlockingLayerProperty.value = true
                }
            } else if (bglessSelected && !blendedSelected) {   //When only bgless image selected
                //when bgless not saved yet
                if (!backgroundlessImagesSavedLocally.value) {
                    saveBackgroundlessImage()
                } else {
                    //when bgless saved
                    hideBlockingLayerProperty.value = true
                }
            } else {
                // The click handlers keep one preview selected, so this branch needs both flags
                // false.
                hideBlockingLayerProperty.value = true
            }
        }
    }

    /**
     * Each sharing event uses category "Export" and action "Sharing"; the label names what was
     * shared.
     */
    fun onBglessImageShared() {
        analyticsTracker.trackEvent(
            "Export",
            "Sharing",
            "Transparency",
        )
    }

    fun onBlendedImageShared(personality: String) {
        analyticsTracker.trackEvent(
            "Export",
            "Sharing",
            personality,
        )
    }

    /**
     * The label joins "Transparency" with the personality, for a share of both images.
     */
    fun onImagesShared(personality: String) {
        analyticsTracker.trackEvent(
            "Export",
            "Sharing",
            "Transparency + $personality",
        )
    }

    /**
     * One coroutine handles each backgroundless bitmap in turn: it blocks its IO thread for a
     * second, then saves the bitmap under a name taken from the current milliseconds. The
     * backgroundless saved flag turns true after the first success, not the last. Each success
     * also starts the blended save for the same index.
     */
    private fun startSaveBothImages(personality: ArrayList<String>) {
        viewModelScope.launch(IO) {
            //saving bgless images
            backgroundlessBitmapList.forEachIndexed { index, bitmap ->
                sleep(1000)
                val process = saveImage(bitmap!!, System.currentTimeMillis().toString(), true)
                if (process.isSuccess) {
                    withContext(Main) {
                        backgroundlessImagesSavedLocally.value = true
                    }
                    // The blended save runs in its own coroutine without the pause, so it can
                    // overlap the next backgroundless save.
                    saveSingleBlendedImage(personality[index], index)
                }

                process.exceptionOrNull()?.let {
                    Log.e(log, "An error occurred during saving backgrounless image: ", it)
                    withContext(Main) {
                        showErrorDialogProperty.value = true
                    }
                }
            }
        }
    }

    /**
     * The blended saved flag depends only on the save at the last index succeeding. Saves at
     * earlier indexes run in their own coroutines and do not affect it.
     */
    private fun saveSingleBlendedImage(personality: String, index: Int) {
        viewModelScope.launch(IO) {
            //saving blended images
            val process = saveImage(blendedBitmapList[index]!!, System.currentTimeMillis().toString(), false)
            if (process.isSuccess) {
                trackSaveBlended(personality)

                if (index == blendedBitmapList.size - 1) {
                    withContext(Main) {
                        blendedImageSavedLocally.value = true
                    }
                }
            }
            process.exceptionOrNull()?.let {
                Log.e(log, "An error occurred during saving backgrounless image: ", it)
                withContext(Main) {
                    showErrorDialogProperty.value = true
                }
            }
        }
    }

    /**
     * All coroutines launch at once, one per bitmap, and each sleeps a second before saving, so
     * they run side by side and can finish in any order. Only the last index's success sets the
     * blended flag; any failure shows the error dialog.
     */
    private fun saveBlendedImage(personality: ArrayList<String>) {
        blendedBitmapList.forEachIndexed { index, bitmap ->
            viewModelScope.launch(IO){
                sleep(1000)
                val process = saveImage(bitmap!!, System.currentTimeMillis().toString(), false)
                if (process.isSuccess) {
                    trackSaveBlended(personality[index])

                    if (index == blendedBitmapList.size - 1) {
                        withContext(Main) {
                            blendedImageSavedLocally.value = true
                        }
                    }
                }
                process.exceptionOrNull()?.let {
                    Log.e(log, "An error occurred during saving backgrounless image: ", it)
                    withContext(Main) {
                        showErrorDialogProperty.value = true
                    }
                }
            }
        }
    }

    /**
     * Same shape as saveBlendedImage, but it passes true for isFreeImage and tracks the save with
     * the "Transparency" label.
     */
    private fun saveBackgroundlessImage() {
        backgroundlessBitmapList.forEachIndexed { index, bitmap ->
            // The pause and the save run on IO, as for the blended images.
            viewModelScope.launch(IO){
                sleep(1000)
                val process = saveImage(bitmap!!, System.currentTimeMillis().toString(), true)
                if (process.isSuccess) {
                    trackSaveBgless()
                    if (index == backgroundlessBitmapList.size - 1) {
                        withContext(Main) {
                            backgroundlessImagesSavedLocally.value = true
                        }
                    }
                }
                process.exceptionOrNull()?.let {
                    Log.e(log, "An error occurred during saving blended image: ", it)
                    withContext(Main) {
                        showErrorDialogProperty.value = true
                    }
                }
            }
        }
    }

    /**
     * Callers read the Result twice: isSuccess drives the saved flag and tracking, exceptionOrNull
     * drives logging and the error dialog. Here isFreeImage is true for backgroundless saves and
     * false for blended ones.
     */
    private fun saveImage(
        bitmap: Bitmap,
        displayName: String,
        isFreeImage: Boolean,
    ): Result<Unit> {
        return imageProvider.saveBitmapToExternalAppImageDirectory(
            bitmap,
            displayName,
            isFreeImage,
        )
    }

    fun getProcessingImage(): ProcessingImage? {
        return preferencesRepo.getProcessingImage()
    }

    /**
     * Clears the stored processing image by writing null, so getProcessingImage returns null
     * afterwards if the repo keeps what it is given.
     */
    fun removeStartOverImage(){
        preferencesRepo.setProcessingImage(null)
    }

    /**
     * Saving events use action "Saving Locally", to keep them apart from the sharing events.
     */
    private fun trackSaveBgless() {
        analyticsTracker.trackEvent(
            "Export",
            "Saving Locally",
            "Transparency",
        )
    }

    /**
     * Called once per successful blended save, so a list of n bitmaps can log up to n events.
     */
    private fun trackSaveBlended(personality: String) {
        analyticsTracker.trackEvent(
            "Export",
            "Saving Locally",
            personality,
        )
    }
}

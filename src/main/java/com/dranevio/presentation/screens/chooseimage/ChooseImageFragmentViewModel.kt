/*
 * Checks images picked from the gallery or taken with the camera, caches the accepted ones through
 * the image provider, and reports results or errors through trigger properties. Each entry point
 * runs its format check on the IO dispatcher, stores a source label in shared state, then caches.
 * Property writes made from these coroutines are switched to the Main dispatcher. The billing
 * manager's plan updates are copied into a property from init.
 */
package com.dranevio.presentation.screens.chooseimage

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.propertyOf
import com.github.beldetra.properties.triggerPropertyOf
import com.dranevio.data.billing.BillingManager
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.domain.prefs.PreferencesRepo
import com.dranevio.domain.providers.ImageProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChooseImageFragmentViewModel(
    private val imageProvider: ImageProvider,
    private val billingManager: BillingManager,
    private val preferencesRepo: PreferencesRepo
) : ViewModel() {

    // Log tag taken from the class name on first access
    private val log: String by object : ReadOnlyProperty<Any?, String> {
        private var tag = ""

        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            if (tag.isEmpty()) {
                tag = ChooseImageFragmentViewModel::class.java.simpleName
            }
            return tag
        }
    }

    val imageExtensionErrorProperty = triggerPropertyOf(false)
    val imageCachingErrorProperty = triggerPropertyOf<Throwable?>(null)
    /**
     * Holds the cached image URI paired with its source label, "Gallery" or "Camera".
     */
    val cachedImageUriProperty = triggerPropertyOf<Pair<Uri, String>?>(null)
    /**
     * Holds the URIs from a multi-selection that cached successfully, in input order.
     */
    val cachedImageUriPropertyList = triggerPropertyOf<ArrayList<Uri>?>(null)

    /**
     * Stays FREE until the billing manager emits a plan.
     */
    val activeSubscriptionPlan: MutableProperty<SubscriptionPlan> = propertyOf(SubscriptionPlan.FREE)
    /**
     * Written before caching starts, so the single-image result can be paired with its label.
     */
    private var imageSource: String = String()

    init {
        viewModelScope.launch {
            // Each emitted plan replaces the value of activeSubscriptionPlan.
            billingManager
                .subscriptionPlan
                .subscribe { plan ->
                    run { activeSubscriptionPlan.setValue(plan) }
                }
        }
    }

    fun onImageSelectedFromGallery(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            // Gallery images use a different format check from camera images.
            if (imageProvider.checkAllowedImageFormatFromGallery(uri)) {
                imageSource = "Gallery"
                onImageAllowedToProcessing(uri)
            } else withContext(Dispatchers.Main) {
                imageExtensionErrorProperty.setValue(true)
            }
        }
    }

    fun onMultipleImageSelectedFromGallery(uriList: List<Uri?>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Every image is checked before looking for a rejected one
            val allowed = uriList.map { imageProvider.checkAllowedImageFormatFromGallery(it!!) }
            // The batch goes on only if no check returned false. For example, results [true,
            // false, true] set the error flag and cache nothing. An empty list passes and
            // publishes an empty list.
            if (allowed.firstOrNull { !it } == null) {
                imageSource = "Gallery"
                onMultipleImageAllowedToProcessing(uriList)
            } else withContext(Dispatchers.Main) {
                imageExtensionErrorProperty.setValue(true)
            }
        }
    }

    fun onImageTakenFromCamera(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            if (imageProvider.checkAllowedImageFormat(uri)) {
                imageSource = "Camera"
                onImageAllowedToProcessing(uri)
            } else withContext(Dispatchers.Main) {
                imageExtensionErrorProperty.setValue(true)
            }
        }
    }

    /**
     * Puts the four trigger properties back to the values they were created with.
     */
    fun onNavigationStarted() {
        imageExtensionErrorProperty.setValue(false)
        imageCachingErrorProperty.setValue(null)
        cachedImageUriProperty.setValue(null)
        cachedImageUriPropertyList.setValue(null)
    }

    fun removeStartOverImage() {
        preferencesRepo.setProcessingImage(null)
    }

    private suspend fun onImageAllowedToProcessing(uri: Uri) {
        // Index 0 is passed here; the multi-image path passes each URI's list position instead.
        imageProvider.cacheOriginalImage(uri, 0)
            .onSuccess {
                withContext(Dispatchers.Main) {
                    cachedImageUriProperty.setValue(it to imageSource)
                }
            }.onFailure {
                withContext(Dispatchers.Main) {
                    Log.e(log, "Something wend wrong during caching image: ", it)
                    imageCachingErrorProperty.setValue(it)
                }
            }
    }

    private suspend fun onMultipleImageAllowedToProcessing(uriList: List<Uri?>) {
        val cachedImageUriList = ArrayList<Uri>()
        // Images are cached one after another. A failure publishes the error but the loop
        // continues, so with three inputs and the second failing, the list ends with two URIs.
        uriList.forEachIndexed { index, uri ->
            imageProvider.cacheOriginalImage(uri!!, index)
                .onSuccess {
                    withContext(Dispatchers.Main) {
                        cachedImageUriList.add(it)
                    }
                }.onFailure {
                    withContext(Dispatchers.Main) {
                        Log.e(log, "Something wend wrong during caching image: ", it)
                        imageCachingErrorProperty.setValue(it)
                    }
                }
        }
        // The list is published once after the loop, even if some images failed.
        withContext(Dispatchers.Main) {
            cachedImageUriPropertyList.setValue(cachedImageUriList)
        }
    }
}

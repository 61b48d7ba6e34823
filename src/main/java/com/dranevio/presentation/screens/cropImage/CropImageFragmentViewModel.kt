/*
 * Caches cropped copies of images through ImageProvider on the IO dispatcher and publishes the
 * resulting URIs to properties on the main thread. It also copies the billing subscription plan
 * into subscriptionPlanProperty. A single request goes through getCropImage and updates
 * cachedImageUriProperty. A batch goes through getBatchCropImage and updates
 * cachedCropImageUriPropertyList once, with every URI that succeeded. Failures are only logged.
 */
package com.dranevio.presentation.screens.cropImage

import android.net.Uri
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.github.beldetra.properties.generic.MutableProperty
import com.github.beldetra.properties.propertyOf
import com.github.beldetra.properties.triggerPropertyOf
import com.dranevio.data.billing.BillingManager
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.domain.providers.ImageProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CropImageFragmentViewModel(
    private val imageProvider: ImageProvider,
    billingManager: BillingManager,
) : ViewModel() {

    val subscriptionPlanProperty: MutableProperty<SubscriptionPlan> =
        propertyOf(SubscriptionPlan.FREE)

    /**
     * Holds the latest single cached crop URI and stays null until the first success.
     */
    val cachedImageUriProperty: MutableProperty<Uri?> =
        triggerPropertyOf(null)

    var cachedCropImageUriPropertyList: MutableProperty<ArrayList<Uri?>?> =
        triggerPropertyOf(null)

    init {
        viewModelScope.launch {
            // Each plan the billing manager emits is copied into subscriptionPlanProperty, so
            // observers see FREE until the first emission.
            billingManager.subscriptionPlan.subscribe {
                subscriptionPlanProperty.value = it
            }
        }
    }

    fun getCropImage(uri: Uri?, index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            cacheCropImage(uri, index)
        }
    }

    private suspend fun cacheCropImage(uri: Uri?, index: Int) {
        // uri must be non-null, because !! throws otherwise; the batch path passes false for the
        // same third argument.
        val res = imageProvider.cacheCropImage(uri!!, index, true)
        if (res.isSuccess) {
            val newImageUri = res.getOrThrow()
            withContext(Dispatchers.Main) {
                cachedImageUriProperty.value = newImageUri
            }
        }
        // On failure the property keeps its previous value.
        res.exceptionOrNull()?.let { exception ->
            withContext(Dispatchers.Main) {
                Log.e("Save File error", "Something wend wrong during caching image: ", exception)
            }
        }
    }

    fun getBatchCropImage(uriList: ArrayList<Uri?>) {
        viewModelScope.launch(Dispatchers.IO) {
            cacheBatchCropImage(uriList)
        }
    }

    private suspend fun cacheBatchCropImage(uriList: ArrayList<Uri?>) {
        val list = ArrayList<Uri?>()
        // Items run one after another with their input position as index; a failed item is left
        // out, so with three inputs and the second failing, the list holds two URIs that no longer
        // line up with input positions.
        uriList.forEachIndexed { index, uri ->
            val res = imageProvider.cacheCropImage(uri!!, index, false)
            if (res.isSuccess) {
                val newImageUri = res.getOrThrow()
                withContext(Dispatchers.Main) {
                    list.add(newImageUri)
                }
            }
            res.exceptionOrNull()?.let { exception ->
                withContext(Dispatchers.Main) {
                    Log.e(
                        "Save File error",
                        "Something wend wrong during caching image: ",
                        exception
                    )
                }
            }
        }
        withContext(Dispatchers.Main) {
            // Published once after all items, even when the list is empty.
            cachedCropImageUriPropertyList.value = list
        }
    }

}

/*
 * Returns the view model store of the owner that the producer yields, looking up the owner anew on
 * each call.
 */
package com.dranevio.presentation.screens.imageprocessing

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {

    override fun invoke() = ownerProducer().viewModelStore
}

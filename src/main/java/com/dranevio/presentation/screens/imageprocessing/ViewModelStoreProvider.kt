package com.dranevio.presentation.screens.imageprocessing

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStore> {

    /**
     * The producer is called on every access, so the store always comes from its current result.
     */
    override fun invoke() = ownerProducer().viewModelStore
}

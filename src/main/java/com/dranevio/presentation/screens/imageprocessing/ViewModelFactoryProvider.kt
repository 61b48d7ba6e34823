/*
 * Builds a Koin view model factory for ImageProcessingFragmentViewModel from the given qualifier,
 * parameters provider and scope.
 */
package com.dranevio.presentation.screens.imageprocessing

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@OptIn(KoinInternalApi::class)
class ViewModelFactoryProvider(
    private val storeOwnerProvider: () -> ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parametersProvider: (() -> ParametersHolder)?,
    private val scope: Scope
) : () -> ViewModelProvider.Factory {

    /**
     * The store owner comes from its provider on every invoke rather than at construction, so each
     * call uses the current owner.
     */
    override fun invoke(): ViewModelProvider.Factory =
        getViewModelFactory(
            storeOwnerProvider(),
            ImageProcessingFragmentViewModel::class,
            qualifier,
            parametersProvider,
            null,
            scope
        )
}

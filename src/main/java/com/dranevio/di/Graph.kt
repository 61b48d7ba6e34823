/*
 * Collects every Koin module into the one list that setupDI passes to startKoin.
 */
package com.dranevio.di

import com.dranevio.di.modules.analyticsModule
import com.dranevio.di.modules.billingModule
import com.dranevio.di.modules.databaseModule
import com.dranevio.di.modules.feedbackModule
import com.dranevio.di.modules.imageChooserModule
import com.dranevio.di.modules.imageCropModule
import com.dranevio.di.modules.imageProcessingModule
import com.dranevio.di.modules.retrofitModule
import com.dranevio.di.modules.splashModule

/**
 * Koin loads only the modules listed here, so a definition in a module left out of this list
 * cannot be resolved.
 */
val modules = listOf(
    splashModule, imageChooserModule, retrofitModule, databaseModule, imageProcessingModule,
    feedbackModule, analyticsModule, billingModule, imageCropModule
)

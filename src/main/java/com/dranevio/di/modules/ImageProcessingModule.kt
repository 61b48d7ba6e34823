/*
 * Registers Koin definitions for image processing: an API, an image provider, three repositories
 * and three view models, each resolving constructor arguments by type.
 */
package com.dranevio.di.modules

import com.dranevio.data.db.AppDatabase
import com.dranevio.data.db.CustomBackgroundRepoImpl
import com.dranevio.data.local.repos.BackgroundPreviewsRepoImpl
import com.dranevio.data.network.apis.ImageProcessApi
import com.dranevio.data.network.repos.ImageProcessRepoImpl
import com.dranevio.domain.providers.ImageProvider
import com.dranevio.domain.repos.BackgroundPreviewsRepo
import com.dranevio.domain.repos.CustomBackgroundRepo
import com.dranevio.domain.repos.ImageProcessRepo
import com.dranevio.presentation.screens.background_transformation.BackgroundTransformationFragmentViewModel
import com.dranevio.presentation.screens.imageprocessing.ImageProcessingFragmentViewModel
import com.dranevio.presentation.screens.share.ShareFragmentViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

val imageProcessingModule = module {

    // Requires a Retrofit definition in the Koin container; the API proxy is created once and
    // shared.
    single { get<Retrofit>().create(ImageProcessApi::class.java) }

    single { ImageProvider(get()) }

    single<ImageProcessRepo> { ImageProcessRepoImpl(get()) }

    single<BackgroundPreviewsRepo> { BackgroundPreviewsRepoImpl(get(), get()) }
    // The type argument is given because the repository takes the DAO, not the database.
    single<CustomBackgroundRepo> { CustomBackgroundRepoImpl(get<AppDatabase>().customBGDao()) }

    // Unlike single, viewModel makes a new instance for each ViewModel owner; its seven arguments
    // are matched to constructor parameters by type.
    viewModel { ImageProcessingFragmentViewModel(get(), get(), get(), get(), get(), get(), get()) }

    viewModel { ShareFragmentViewModel(get(), get(), get(), get()) }

    viewModel { BackgroundTransformationFragmentViewModel(get(), get(), get(), get()) }
}

/*
 * Wires feedback: a Retrofit-generated FeedbackApi feeds the FeedbackRepo implementation, which
 * the feedback screen's view model receives; each get() resolves a binding by parameter type.
 */
package com.dranevio.di.modules

import com.dranevio.data.network.apis.FeedbackApi
import com.dranevio.data.network.repos.FeedbackRepoImpl
import com.dranevio.domain.repos.FeedbackRepo
import com.dranevio.presentation.screens.feedback.FeedbackFragmentViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

val feedbackModule = module {

    // Resolution throws if no Retrofit binding is loaded in the container.
    single { get<Retrofit>().create(FeedbackApi::class.java) }

    // FeedbackApi, ImageProvider
    single<FeedbackRepo> { FeedbackRepoImpl(get(), get()) }

    // FeedbackRepo, AnalyticsTracker
    viewModel { FeedbackFragmentViewModel(get(), get()) }
}

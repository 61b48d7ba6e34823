/*
 * Supplies the fixed catalogue of background themes for the preview screen, handing context and
 * the custom-background repository to the base class. Each entry pairs a key with a display name
 * read from string resources.
 */
package com.dranevio.data.local.repos

import android.content.Context
import com.dranevio.R
import com.dranevio.data.local.models.BackgroundThemeModel
import com.dranevio.domain.repos.BackgroundPreviewsRepo
import com.dranevio.domain.repos.CustomBackgroundRepo

class BackgroundPreviewsRepoImpl(
    private val context: Context,
    customBackgroundRepo: CustomBackgroundRepo
) : BackgroundPreviewsRepo(context, customBackgroundRepo) {

    /**
     * The list is rebuilt on every call, so names follow the resources in effect at that moment.
     * Only the first entry passes true as the third argument.
     */
    override fun getBackgroundThemesList(): List<BackgroundThemeModel> = listOf(
        BackgroundThemeModel("blue", getStringById(R.string.blue), true),
        BackgroundThemeModel("sunset", getStringById(R.string.sunset)),
        BackgroundThemeModel("storm", getStringById(R.string.storm)),
        BackgroundThemeModel("rainbow", getStringById(R.string.rainbow)),
        BackgroundThemeModel("aurora_borealis", getStringById(R.string.aurora_borealis)),
        BackgroundThemeModel("night", getStringById(R.string.night)),
        BackgroundThemeModel("custom", getStringById(R.string.my_sky))
    )

    private fun getStringById(id: Int): String = context.getString(id)
}

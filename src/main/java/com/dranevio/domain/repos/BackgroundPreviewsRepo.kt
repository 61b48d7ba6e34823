package com.dranevio.domain.repos

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.dranevio.data.local.models.BackgroundPreviewModel
import com.dranevio.data.local.models.BackgroundThemeModel
import kotlin.Result
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

const val ASSETS_PATH = "//android_asset"
const val CUSTOM_BG_PATH = "custom_bg"
const val CUSTOM_THEME_ID = "custom"

abstract class BackgroundPreviewsRepo(
    context: Context,
    private val customBackgroundRepo: CustomBackgroundRepo
) {

    abstract fun getBackgroundThemesList(): List<BackgroundThemeModel>

    private val assetManager: AssetManager = context.assets
    private val log: String by LogTag()

    /**
     * An exception from listing assets or from reading the custom repo is returned as a failure
     * rather than thrown, and a null asset listing gives an empty list.
     */
    suspend fun getBackgroundImagesList(theme: BackgroundThemeModel): Result<List<BackgroundPreviewModel>> {
        return try {
            val backgroundImagePreviews = if (theme.id != CUSTOM_THEME_ID) {
                val fileNames = assetManager.list(theme.id)
                fileNames?.map {
                    // For theme id t and file a.jpg this gives //android_asset/t/a.jpg.
                    BackgroundPreviewModel("$ASSETS_PATH/${theme.id}/$it")
                } ?: emptyList()
            } else {
                // The custom theme starts with the "add custom background" entry, followed by saved ones
                withContext(Dispatchers.IO) {
                    listOf(
                        BackgroundPreviewModel(CUSTOM_BG_PATH),
                    ) + customBackgroundRepo.getAllCustomBackgrounds()
                }
            }

            Result.success(
                backgroundImagePreviews
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun saveCustomBackgroundToHistory(path: String) {
       customBackgroundRepo.saveCustomBackground(path)
    }

    /**
     * Logs and returns null when the asset cannot be opened; a path without the prefix is opened
     * as it stands.
     */
    fun getPreviewBitmap(path: String): Bitmap? {
        return try {
            val inputStream =
                assetManager.open(path.replace("$ASSETS_PATH/", ""))
            return inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            Log.e(log, "Ann error occurred during obtaining bitmap from assets:", e)
            null
        }
    }

    /**
     * Fills the tag on its first read, then returns that same fixed string.
     */
    private class LogTag : ReadOnlyProperty<Any?, String> {
        private var tag: String = ""

        override operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
            if (tag.isEmpty()) {
                tag = "BackgroundPreviewsRepo"
            }
            return tag
        }
    }
}

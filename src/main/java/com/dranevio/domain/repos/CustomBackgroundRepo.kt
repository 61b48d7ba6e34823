/*
 * Saves custom background paths, removes them by database model and lists saved ones as preview
 * models; all calls suspend.
 */
package com.dranevio.domain.repos

import com.dranevio.data.db.models.CustomBackgroundDBModel
import com.dranevio.data.local.models.BackgroundPreviewModel

interface CustomBackgroundRepo {
    suspend fun saveCustomBackground(path: String)
    suspend fun removeCustomBackground(customBackgroundDBModel: CustomBackgroundDBModel)
    suspend fun getAllCustomBackgrounds(): List<BackgroundPreviewModel>
}

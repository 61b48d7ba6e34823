package com.dranevio.data.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dranevio.data.local.models.BackgroundPreviewModel

/**
 * A custom background the user added, keyed by its file path.
 */
@Entity(tableName = "custom_backgrounds")
data class CustomBackgroundDBModel(
    @PrimaryKey val path: String
) {
    /**
     * Unselected and free; the billing mapping decides the lock later.
     */
    fun toBackgroundModel(): BackgroundPreviewModel = BackgroundPreviewModel(path)
}

/*
 * These callbacks tell DiffUtil how two snapshots of the preview list and the theme list line up.
 * areItemsTheSame matches entries by a key, path or id, so a changed entry is updated in place
 * rather than removed and re-added. areContentsTheSame then compares the whole models with equals
 * to decide whether a matched row needs rebinding.
 */
package com.dranevio.presentation.adapters

import androidx.recyclerview.widget.DiffUtil
import com.dranevio.data.local.models.BackgroundPreviewModel
import com.dranevio.data.local.models.BackgroundThemeModel

/**
 * A preview is the same item when its path is; any other field change is a content change.
 */
class BackgroundPreviewDiffCallback(
    private val oldItems: List<BackgroundPreviewModel>,
    private val newItems: List<BackgroundPreviewModel>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size
    override fun areItemsTheSame(oldPos: Int, newPos: Int) = oldItems[oldPos].path == newItems[newPos].path
    /**
     * DiffUtil asks this only for pairs that passed areItemsTheSame, so false here means a change,
     * not a move.
     */
    override fun areContentsTheSame(oldPos: Int, newPos: Int) = oldItems[oldPos] == newItems[newPos]
}

/**
 * A theme is the same item when its id is; selection and title changes are content changes.
 */
class BackgroundThemeDiffCallback(
    private val oldItems: List<BackgroundThemeModel>,
    private val newItems: List<BackgroundThemeModel>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size
    override fun areItemsTheSame(oldPos: Int, newPos: Int) = oldItems[oldPos].id == newItems[newPos].id
    /**
     * Compared with equals, so a change in any field the model's equals covers marks the row as
     * changed.
     */
    override fun areContentsTheSame(oldPos: Int, newPos: Int) = oldItems[oldPos] == newItems[newPos]
}

/*
 * Shows background previews in a RecyclerView, building one of three holders per row: an image
 * tile, or one of two add-custom tiles for the entry whose path is "custom_bg". New lists arrive
 * through update, which diffs them against the held list, dispatches the changes, then stores the
 * new list. getItemViewType, onBindViewHolder and getItemCount all read that stored list. Tapping
 * an image tile reports its model and current adapter position through clickCallback. Tapping
 * either custom tile calls addCustomBGPreviewCallback with no arguments.
 */
package com.dranevio.presentation.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.RoundedCornersTransformation
import com.github.beldetra.properties.android.BoundAdapter
import com.github.beldetra.properties.android.onClick
import com.dranevio.R
import com.dranevio.data.local.models.BackgroundPreviewModel
import com.dranevio.databinding.AddCustomBackgroundItemBinding
import com.dranevio.databinding.AddCustomBackgroundVipItemBinding
import com.dranevio.databinding.BackgroundPreviewItemBinding
import com.dranevio.presentation.hide
import com.dranevio.presentation.show
import java.io.File

class BackgroundPreviewAdapter(
    val clickCallback: (BackgroundPreviewModel, Int) -> Unit,
    val addCustomBGPreviewCallback: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    BoundAdapter<BackgroundPreviewModel> {
    /**
     * The list the adapter shows. Only update replaces it, and it starts empty, so no rows appear
     * before the first update.
     */
    private var previews = listOf<BackgroundPreviewModel>()

    override fun update(newItems: List<BackgroundPreviewModel>) {
        // calculateDiff runs on the calling thread and compares the old and new lists through
        // BackgroundPreviewDiffCallback.
        val result = DiffUtil.calculateDiff(BackgroundPreviewDiffCallback(previews, newItems))

        result.dispatchUpdatesTo(this)

        // The new list is stored right after the changes are dispatched, so later counts and binds
        // read the new items.
        this.previews = newItems
    }

    /**
     * NUMBER_TYPE_FREE and NUMBER_TYPE_NORMAL both fall to the else branch and share the image
     * tile layout. Only the two custom types get their own layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            NUMBER_TYPE_CUSTOM -> {
                val addCustomBGPreviewBinding = AddCustomBackgroundItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                BackgroundCustomPreviewViewHolder(addCustomBGPreviewBinding)
            }
            NUMBER_TYPE_CUSTOM_VIP -> {
                val addCustomBGPreviewBinding =
                    AddCustomBackgroundVipItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                BackgroundCustomVipPreviewViewHolder(addCustomBGPreviewBinding)
            }
            else -> {
                val backgroundPreviewBinding = BackgroundPreviewItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                BackgroundPreviewViewHolder(backgroundPreviewBinding)
            }
        }
    }

    /**
     * Entries other than custom_bg map to NUMBER_TYPE_FREE when isFree and to NUMBER_TYPE_NORMAL
     * otherwise. For example, a free image returns 2 and a paid one returns 0. The path check
     * compares string content.
     */
    override fun getItemViewType(position: Int): Int {
        // The "custom_bg" entry's tile depends on isFree: true gives NUMBER_TYPE_CUSTOM, false
        // gives NUMBER_TYPE_CUSTOM_VIP.
        return if (previews[position].path.equals("custom_bg"))
            if (previews[position].isFree) NUMBER_TYPE_CUSTOM else NUMBER_TYPE_CUSTOM_VIP
        else if (previews[position].isFree) NUMBER_TYPE_FREE else NUMBER_TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType comes from getItemViewType for this holder's position, so each cast matches
        // the holder built in onCreateViewHolder.
        when (holder.itemViewType) {
            NUMBER_TYPE_CUSTOM -> (holder as BackgroundCustomPreviewViewHolder).bind()
            NUMBER_TYPE_CUSTOM_VIP -> (holder as BackgroundCustomVipPreviewViewHolder).bind()
            else -> (holder as BackgroundPreviewViewHolder).bind(previews[position], position)
        }
    }

    override fun getItemCount(): Int {
        return previews.size
    }

    inner class BackgroundPreviewViewHolder constructor(private val b: BackgroundPreviewItemBinding) :
        RecyclerView.ViewHolder(b.root) {
        fun bind(backgroundPreview: BackgroundPreviewModel, position: Int) {

            if (backgroundPreview.isFree) {
                b.freeImageBorder.hide()
            } else {
                b.freeImageBorder.show()
            }

            // The path is read as a local file. Coil loads it asynchronously and rounds its
            // corners by 16.
            b.preview.load(Uri.fromFile(File(backgroundPreview.path))) {
                transformations(RoundedCornersTransformation(16f))
            }

            // Only free tiles set the border drawable. Free and paid tiles have different view
            // types, so a paid holder is never a recycled free one carrying an old border.
            if (backgroundPreview.isFree) {
                if (backgroundPreview.isSelected) {
                    b.border.background = AppCompatResources.getDrawable(
                        b.root.context,
                        R.drawable.bg_preview_big_border
                    )
                    // A selected tile is scaled to 110% and any other is reset to 100%, so a
                    // recycled holder never keeps an old scale.
                    b.root.scaleX = 1.1f
                    b.root.scaleY = 1.1f
                } else {
                    b.border.background = AppCompatResources.getDrawable(
                        b.root.context,
                        R.drawable.bg_preview_small_border
                    )
                    b.root.scaleX = 1f
                    b.root.scaleY = 1f
                }
            } else {
                if (backgroundPreview.isSelected) {
                    b.root.scaleX = 1.1f
                    b.root.scaleY = 1.1f
                } else {
                    b.root.scaleX = 1f
                    b.root.scaleY = 1f
                }
            }

            // The listener is replaced on each bind and captures this model; the position is read
            // at click time, as rows may have moved since.
            b.root.onClick {
                clickCallback.invoke(backgroundPreview, bindingAdapterPosition)
            }
        }
    }

    /**
     * Neither custom holder reads the item or position; each only forwards taps. The VIP holder
     * differs from this one only in its binding layout.
     */
    inner class BackgroundCustomPreviewViewHolder constructor(private val b: AddCustomBackgroundItemBinding) :
        RecyclerView.ViewHolder(b.root) {
        fun bind() {
            b.root.onClick {
                addCustomBGPreviewCallback.invoke()
            }

        }
    }

    inner class BackgroundCustomVipPreviewViewHolder constructor(private val b: AddCustomBackgroundVipItemBinding) :
        RecyclerView.ViewHolder(b.root) {
        fun bind() {
            b.root.onClick {
                addCustomBGPreviewCallback.invoke()
            }

        }
    }
}

/**
 * These are the view type ids returned by getItemViewType. They must stay distinct, or
 * onBindViewHolder would cast a holder to the wrong class.
 */
private const val NUMBER_TYPE_NORMAL = 0
private const val NUMBER_TYPE_CUSTOM = 1
private const val NUMBER_TYPE_FREE = 2
private const val NUMBER_TYPE_CUSTOM_VIP = 3

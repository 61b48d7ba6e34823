/*
 * Binds ProcessingImageItem entries to RecyclerView cells. Each cell shows the most processed
 * version of its image and an animated progress line while the item is processing. The display
 * width is read once, at construction. A click on a cell passes the cell's position to the
 * CellClickListener. The adapter reads imageList directly, so changes to the list appear only
 * after the adapter is notified.
 */
package com.dranevio.presentation.screens.chooseimage

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.github.beldetra.properties.android.onClick
import com.dranevio.R
import com.dranevio.presentation.hide
import com.dranevio.presentation.show
import com.dranevio.presentation.startHorizontalMovementAnimation
import com.dranevio.presentation.local.models.ProcessingImageItem

class ProcessImageAdapter(
    val imageList: ArrayList<ProcessingImageItem>,
    val context: Activity,
    private val cellClickListener: CellClickListener
) : RecyclerView.Adapter<ProcessImageAdapter.ViewHolder>() {

    interface CellClickListener {
        fun onCellClickListener(pos: Int)
    }

    /**
     * Full display width in pixels, measured once in init from the activity's default display.
     */
    var imageWidth = 0

    init {
        val metrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(metrics)
        imageWidth = metrics.widthPixels
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var processingImage: ImageView = itemView.findViewById(R.id.ivProcessingImage)
        var progressLine: ImageView = itemView.findViewById(R.id.progressLine)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.processing_image_item, parent, false)
        // Each cell is at least half the parent's measured width, so a 1080 px parent gives cells
        // of at least 540 px.
        itemView.minimumWidth = parent.measuredWidth / 2
        return ViewHolder(itemView)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val image = imageList[position]
        // Chooses the image by priority: transformBlendedImage if present, else blendedImage, else
        // the original image.
        if (image.transformBlendedImage != null)
            holder.processingImage.load(image.transformBlendedImage) {
                this.target(holder.processingImage)
            }
        else if (image.blendedImage != null)
            holder.processingImage.load(image.blendedImage) { this.target(holder.processingImage) }
        else holder.processingImage.load(image.image) {
            this.target(holder.processingImage)
        }

        // Cells are recycled, so the not-processing branch must stop the animation and hide the
        // line. Otherwise a reused cell would keep showing a progress line.
        if (image.isProcessing) {
            holder.progressLine.show()
            holder.progressLine.startHorizontalMovementAnimation(1000)
        } else {
            holder.progressLine.clearAnimation()
            holder.progressLine.hide()
        }

        // The listener gets the position as it was when this cell was bound.
        holder.itemView.onClick {
            cellClickListener.onCellClickListener(position)
        }

    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * Each item id is its position, so ids stay tied to items only while no items are inserted,
     * removed or moved.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}

/*
 * Shows a list of image uris, one ImageView per row, and loads each image asynchronously through
 * Coil's shared image loader. Each row is at least half as wide as the RecyclerView. A tap reports
 * only the row position to the ItemClickListener. When the adapter is created, it reads the screen
 * width in pixels from the activity's display into imageWidth.
 */
package com.dranevio.presentation.adapters

import android.app.Activity
import android.net.Uri
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.github.beldetra.properties.android.onClick
import com.dranevio.R

class ResizeListAdapter(
    private val imageList: ArrayList<Uri>,
    context: Activity,
    private val cellClickListener: ItemClickListener
) : RecyclerView.Adapter<ResizeListAdapter.ViewHolder>() {
    /**
     * This is the display width in pixels, set once in init and not updated later, for example
     * after rotation.
     */
    var imageWidth: Int

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val processingImage = holder.processingImage
        val imageLoader = Coil.imageLoader(processingImage.context)
        // enqueue returns at once, and Coil sets the decoded image on the target view when loading
        // finishes.
        imageLoader.enqueue(
            ImageRequest.Builder(processingImage.context)
                .data(imageList[position])
                .target(processingImage)
                .build()
        )
        val itemView = holder.itemView
        itemView.onClick {
            cellClickListener.onItemClickListener(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.crop_image_item, parent, false
        )
        // If the parent has not been measured yet, measuredWidth is 0, so the row gets no minimum
        // width.
        itemView.minimumWidth = parent.measuredWidth / 2
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var processingImage: ImageView = itemView
                .findViewById(R.id.ivCropImage)
    }

    init {
        val displayMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay
            .getMetrics(displayMetrics)

        //to calculate and set image width
        imageWidth = displayMetrics.widthPixels
    }

    /**
     * The id equals the position, so an id follows a slot in the list rather than a particular
     * uri.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    interface ItemClickListener {
        fun onItemClickListener(pos: Int)
    }
}

/*
 * Shows crop options as a list of rows, each with a name and an image, and tints the selected
 * row's name light blue. The row at position 0 is special: instead of the item's own drawable, it
 * shows a small thumbnail decoded from the adapter's uri. Taps on a row go to the
 * CellClickListener with both the item and its position, and the receiver decides what selection
 * means.
 */
package com.dranevio.presentation.adapters

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import com.github.beldetra.properties.android.onClick
import com.dranevio.R
import com.dranevio.data.crop.CropOptionItem
import com.dranevio.databinding.CropOptionItemBinding
import androidx.recyclerview.widget.RecyclerView

class CropOptionAdapter(
    val uri: Uri,
    private val cropOptionList: ArrayList<CropOptionItem>,
    private val cellClickListener: CellClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface CellClickListener {
        fun onCellClickListener(cropOptionItem: CropOptionItem, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CropOptionViewHolder {
        val binding = CropOptionItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return CropOptionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CropOptionViewHolder).bind(cropOptionList[position], position)
    }

    override fun getItemCount() = cropOptionList.size

    inner class CropOptionViewHolder(private val b: CropOptionItemBinding): RecyclerView.ViewHolder(b.root){
        fun bind(cropOptionItem: CropOptionItem, position: Int){
            b.tvOption.text = cropOptionItem.optionName

            // Both branches set a colour because rows are recycled; otherwise a reused row would
            // keep the colour it had for its previous item.
            if (cropOptionItem.isSelected) {
                b.tvOption.setTextColor(itemView.context.getColor(R.color.light_blue_1))
            } else {
                b.tvOption.setTextColor(itemView.context.getColor(R.color.white))
            }

            //if first option picture selected set current image
            if (position == 0) {
                // Any decode failure, such as a uri that cannot be opened, is caught and clears
                // the image so the row does not keep a stale picture.
                try {
                    val bitmap: Bitmap
                    // ImageDecoder exists only from API 28 (P), so older devices fall back to
                    // MediaStore.Images.Media.getBitmap.
                    bitmap = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        MediaStore.Images.Media.getBitmap(
                            itemView.context.contentResolver,
                            uri
                        )
                    } else {
                        val source = ImageDecoder.createSource(itemView.context.contentResolver, uri)
                        ImageDecoder.decodeBitmap(source)
                    }
                    // The thumbnail size is chosen by orientation: landscape gives 100x80, square
                    // gives 100x100 and portrait gives 80x100. For example, a 4000x3000 photo
                    // becomes 100x80, which does not exactly keep its 4:3 ratio.
                    val bitmapResized: Bitmap =
                        if (bitmap.width > bitmap.height) {
                            Bitmap.createScaledBitmap(bitmap, 100, 80, true)
                        } else if (bitmap.width == bitmap.height) {
                            Bitmap.createScaledBitmap(bitmap, 100, 100, true)
                        } else {
                            Bitmap.createScaledBitmap(bitmap, 80, 100, true)
                        }
                    b.ivOption.setImageBitmap(bitmapResized)
                } catch (e: Exception) {
                    e.printStackTrace()
                    b.ivOption.setImageDrawable(null)
                }
            } else {
                b.ivOption.setImageDrawable(cropOptionItem.optionImage)
            }

            // The position is captured at bind time and passed to the listener along with the
            // item.
            b.root.onClick {
                cellClickListener.onCellClickListener(cropOptionItem, position)
            }
        }
    }
}

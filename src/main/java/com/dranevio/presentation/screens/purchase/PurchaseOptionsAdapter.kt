/*
 * Shows a fixed list of six subscription benefits in a RecyclerView, each row with an icon and a
 * title. onCreateViewHolder inflates purchase_options_item, and ViewHolder looks up its two views
 * once. onBindViewHolder then copies the string and drawable resource IDs of the SubscriptionItem
 * at that position into those views. The list is built in the field initializer and is never
 * reassigned inside this class, so getItemCount returns six.
 */
package com.dranevio.presentation.screens.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranevio.R
import com.dranevio.presentation.local.models.SubscriptionItem

class PurchaseOptionsAdapter : RecyclerView.Adapter<PurchaseOptionsAdapter.ViewHolder>() {

    /**
     * Keeps the row's two views so findViewById runs once per inflated row, not on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var optionImage: ImageView = itemView.findViewById(R.id.option_image)
        var optionTitle: TextView = itemView.findViewById(R.id.option_title)
    }

    /**
     * Each entry pairs a string resource ID with a drawable resource ID, and the order here is the
     * order on screen.
     */
    private var optionsList: List<SubscriptionItem> = listOf(
        SubscriptionItem(R.string.without_ads, R.drawable.ic_subscription_without_ads),
        SubscriptionItem(R.string.unlock_all_backgrounds, R.drawable.ic_subscription_unlock_bg),
        SubscriptionItem(R.string.add_your_own_background, R.drawable.ic_subscription_add_own_bg),
        SubscriptionItem(R.string.no_watermark, R.drawable.ic_subscription_no_watermark),
        SubscriptionItem(R.string.download_transparent_image, R.drawable.ic_subscription_transparent_bg),
        SubscriptionItem(R.string.high_quality_images, R.drawable.ic_subscription_high_quality)
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.purchase_options_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = optionsList[position]
        // setText with an Int loads that string resource instead of printing the number.
        holder.optionTitle.setText(item.subscriptionName)
        holder.optionImage.setImageResource(item.subscriptionImage)
    }

    override fun getItemCount(): Int = optionsList.size

    /**
     * The position serves as the ID, and in this fixed list an entry never changes position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}

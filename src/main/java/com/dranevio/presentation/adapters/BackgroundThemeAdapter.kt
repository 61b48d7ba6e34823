/*
 * Lists background themes as titled rows. update diffs the held list against the new one,
 * dispatches the changes, then keeps the new list for binding and counting. Each row colors its
 * title light_blue when selected and transparent_white_3 otherwise, and a tap passes the row's
 * model to clickCallback.
 */
package com.dranevio.presentation.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.github.beldetra.properties.android.BoundAdapter
import com.github.beldetra.properties.android.onClick
import com.dranevio.R
import com.dranevio.data.local.models.BackgroundThemeModel
import com.dranevio.databinding.BackgroundThemeItemBinding

class BackgroundThemeAdapter(
    val clickCallback: (BackgroundThemeModel) -> Unit
) : RecyclerView.Adapter<BackgroundThemeAdapter.BackgroundThemeViewHolder>(),
    BoundAdapter<BackgroundThemeModel> {

    /**
     * Only update replaces this list, and it starts empty, so no rows show before the first
     * update.
     */
    private var themes = listOf<BackgroundThemeModel>()

    override fun update(newItems: List<BackgroundThemeModel>) {
        val result = DiffUtil.calculateDiff(BackgroundThemeDiffCallback(themes, newItems))

        result.dispatchUpdatesTo(this)

        this.themes = newItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundThemeViewHolder {
        return BackgroundThemeViewHolder(
            BackgroundThemeItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: BackgroundThemeViewHolder, position: Int) {
        holder.bind(themes[position])
    }

    override fun getItemCount(): Int {
        return themes.size
    }

    inner class BackgroundThemeViewHolder constructor(private val b: BackgroundThemeItemBinding) :
        RecyclerView.ViewHolder(b.root) {
        fun bind(backgroundThemeModel: BackgroundThemeModel) {
            b.title.text = backgroundThemeModel.title
            // The color is set on both branches, so a recycled row never keeps the selected color.
            b.title.setTextColor(
                if (backgroundThemeModel.isSelected) b.root.context.getColor(
                    R.color.light_blue
                ) else {
                    b.root.context.getColor(R.color.transparent_white_3)
                }
            )

            // The listener is replaced on every bind and captures this row's model, so a tap
            // reports the theme last bound to this row.
            b.root.onClick {
                clickCallback.invoke(backgroundThemeModel)
            }
        }
    }
}

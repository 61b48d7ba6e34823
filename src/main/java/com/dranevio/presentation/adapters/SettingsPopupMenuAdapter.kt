/*
 * Renders popup menu entries from a list of PopupMenuModel, one row per entry. Each row's label is
 * a string resource looked up through the entry's type.id. Tapping a row runs that entry's
 * clickCallback, so all behaviour lives in the models and the adapter only displays rows and
 * forwards taps.
 */
package com.dranevio.presentation.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.beldetra.properties.android.onClick
import com.dranevio.databinding.PopupMenuItemBinding
import com.dranevio.presentation.local.models.PopupMenuModel

class SettingsPopupMenuAdapter(
    private val popUpMenuList: List<PopupMenuModel>
) : RecyclerView.Adapter<SettingsPopupMenuAdapter.SettingsPopupMenuViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SettingsPopupMenuAdapter.SettingsPopupMenuViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = PopupMenuItemBinding.inflate(inflater, parent, false)
        return SettingsPopupMenuViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: SettingsPopupMenuAdapter.SettingsPopupMenuViewHolder,
        position: Int
    ) {
        holder.bind(popUpMenuList[position])
    }

    override fun getItemCount(): Int {
        return popUpMenuList.size
    }

    inner class SettingsPopupMenuViewHolder(
        private val popupMenuItemBinding: PopupMenuItemBinding
    ) : RecyclerView.ViewHolder(popupMenuItemBinding.root) {

        fun bind(menuItem: PopupMenuModel) {
            // type.id is used as a string resource id; getString throws
            // Resources.NotFoundException if it does not name a string.
            popupMenuItemBinding.itemName.text = popupMenuItemBinding.root
                .context.getString(menuItem.type.id)

            // The handler is set again on every bind, so a recycled row calls the callback of the
            // entry it currently shows.
            popupMenuItemBinding.root.onClick {
                menuItem.clickCallback()
            }
        }
    }
}

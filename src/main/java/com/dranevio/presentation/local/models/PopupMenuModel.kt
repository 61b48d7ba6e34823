/*
 * Pairs a menu entry type with the action to run when it is clicked.
 */
package com.dranevio.presentation.local.models

data class PopupMenuModel(
    val type: MenuItemType,
    val clickCallback: () -> Unit
)

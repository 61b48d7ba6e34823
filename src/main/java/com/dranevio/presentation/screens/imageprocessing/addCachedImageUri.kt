/*
 * Appends the URI at the end of the list; duplicates are not filtered.
 */
package com.dranevio.presentation.screens.imageprocessing

import android.net.Uri

internal fun ArrayList<Uri>.addCachedImageUri(uri: Uri) {
    add(uri)
}

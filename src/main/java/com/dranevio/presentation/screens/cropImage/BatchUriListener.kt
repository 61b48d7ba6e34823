/*
 * Callback contract for receiving one cropped image Uri at a time.
 */
package com.dranevio.presentation.screens.cropImage

import android.net.Uri

interface BatchUriListener {
    fun onBatchUriListener(cropUri: Uri)
}

// Stand-in for uCrop's UCropFragment, used because uCrop with UCropFragment is not served here
// (only 2.2.0, which lacks it). It shows the picture and, on cropAndSaveImage, writes the largest
// centred rectangle of the chosen aspect ratio (the whole picture in free style) to the output
// Uri, then reports to the host activity, which implements UCropFragmentCallback.
package com.yalantis.ucrop

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt

class UCropFragment : Fragment() {

    class UCropResult(@JvmField var mResultCode: Int, @JvmField var mResultData: Intent)

    @Suppress("DEPRECATION")
    private fun uriArgument(key: String): Uri =
        requireArguments().getParcelable(key) ?: throw IllegalArgumentException("No $key given")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val image = ImageView(requireContext()).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // An unreadable picture shows nothing here; cropAndSaveImage reports the error.
            runCatching { setImageBitmap(decode(uriArgument(UCrop.EXTRA_INPUT_URI))) }
        }
        return FrameLayout(requireContext()).apply {
            addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    fun cropAndSaveImage() {
        // The host is only checked here; the real fragment takes its callback when attached.
        val callback = requireActivity() as UCropFragmentCallback
        callback.loadingProgress(true)
        // Runs on the calling thread, so onCropFinish comes before this returns; the real fragment
        // crops in a background task.
        val result = try {
            // Only the output Uri; the real result also carries the crop's aspect ratio, size and
            // offsets.
            UCropResult(Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, crop()))
        } catch (e: Exception) {
            UCropResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        callback.loadingProgress(false)
        callback.onCropFinish(result)
    }

    private fun crop(): Uri {
        val args = requireArguments()
        val input = uriArgument(UCrop.EXTRA_INPUT_URI)
        val output = uriArgument(UCrop.EXTRA_OUTPUT_URI)
        val source = decode(input)

        var width = source.width
        var height = source.height
        val ratioX = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        if (!args.getBoolean(UCrop.EXTRA_FREE_STYLE_CROP) && ratioX > 0f && ratioY > 0f) {
            if (width * ratioY > height * ratioX) {
                width = (height * ratioX / ratioY).roundToInt().coerceIn(1, width)
            } else {
                height = (width * ratioY / ratioX).roundToInt().coerceIn(1, height)
            }
        }
        val cropped = Bitmap.createBitmap(
            source, (source.width - width) / 2, (source.height - height) / 2, width, height
        )

        // A .png destination keeps transparency; anything else is written as JPEG.
        val format = if (output.path.orEmpty().endsWith(".png", ignoreCase = true)) {
            // The real fragment takes the format from its options, JPEG by default.
            Bitmap.CompressFormat.PNG
        } else {
            Bitmap.CompressFormat.JPEG
        }
        val quality = args.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90)
        // File Uris are written directly: the resolver's descriptor route for them does not
        // close cleanly under Robolectric without --add-opens.
        val stream = if (output.scheme == ContentResolver.SCHEME_FILE) {
            FileOutputStream(output.path!!)
        } else {
            requireContext().contentResolver.openOutputStream(output, "wt")
        }
        val written = stream?.use { cropped.compress(format, quality, it) }
        if (written != true) throw IOException("Cannot write $output")
        return output
    }

    private fun decode(uri: Uri): Bitmap =
        requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Cannot decode $uri")
}

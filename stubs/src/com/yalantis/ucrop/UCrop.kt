// Stand-in for uCrop's UCrop builder, used because uCrop with UCropFragment is not served here
// (only 2.2.0, which lacks it). It gathers source, destination and options into a Bundle.
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.yalantis.ucrop.model.AspectRatio

class UCrop private constructor(source: Uri, destination: Uri) {

    private val bundle = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withOptions(options: Options): UCrop {
        bundle.putAll(options.bundle)
        return this
    }

    /** There is no crop activity here: the intent only carries the settings as extras. */
    fun getIntent(context: Context): Intent = Intent().putExtras(bundle)

    fun getFragment(bundle: Bundle?): UCropFragment = UCropFragment().apply { arguments = bundle }

    class Options {
        internal val bundle = Bundle()

        fun setCompressionQuality(compressQuality: Int) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, compressQuality)
        }

        /** Accepted and ignored: the stand-in fragment has no controls to hide. */
        fun setHideBottomControls(hide: Boolean) {
            bundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide)
        }

        /** Free style crops the whole picture. */
        fun setFreeStyleCropEnabled(enabled: Boolean) {
            bundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled)
        }

        /**
         * Only the selected ratio is stored; the real options keep the whole list and show it for
         * the user to choose.
         */
        fun setAspectRatioOptions(selectedByDefault: Int, vararg aspectRatio: AspectRatio) {
            require(selectedByDefault in aspectRatio.indices) {
                "Index [selectedByDefault = $selectedByDefault] is outside the ratio list"
            }
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, aspectRatio[selectedByDefault].aspectRatioX)
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, aspectRatio[selectedByDefault].aspectRatioY)
        }
    }

    companion object {
        const val RESULT_ERROR = 96

        /**
         * Internal here; the real library makes these keys public.
         */
        internal const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        internal const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        internal const val EXTRA_ERROR = "com.yalantis.ucrop.Error"
        internal const val EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality"
        internal const val EXTRA_HIDE_BOTTOM_CONTROLS = "com.yalantis.ucrop.HideBottomControls"
        internal const val EXTRA_FREE_STYLE_CROP = "com.yalantis.ucrop.FreeStyleCrop"
        internal const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        internal const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"

        @JvmStatic
        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        @Suppress("DEPRECATION")
        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)

        @Suppress("DEPRECATION")
        @JvmStatic
        fun getError(result: Intent): Throwable? = result.getSerializableExtra(EXTRA_ERROR) as Throwable?
    }
}

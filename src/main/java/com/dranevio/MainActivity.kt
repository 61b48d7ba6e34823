/*
 * Hosts the main layout, logs a launch event on creation, and receives results from a UCrop crop
 * fragment. A successful crop with an output URI removes the visible UCrop fragment and hands the
 * URI to CropImageFragment. A crop error or a missing URI is shown to the user as a toast. The
 * visible fragment is found by scanning the fragment manager's list from the last entry back to
 * the first.
 */
package com.dranevio

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dranevio.data.analytics.AnalyticsTracker
import com.dranevio.data.analytics.LAUNCH
import com.dranevio.data.analytics.LAUNCH_APP
import com.dranevio.presentation.screens.cropImage.CropImageFragment
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import org.koin.android.ext.android.inject

class MainActivity : AppCompatActivity(), UCropFragmentCallback {

    /**
     * Koin resolves this lazily on first access, so dependency injection must already be set up by
     * the application before onCreate runs.
     */
    private val analyticsTracker: AnalyticsTracker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        analyticsTracker.trackEvent(LAUNCH, LAUNCH_APP)
    }

    override fun onCropFinish(result: UCropFragment.UCropResult?) {
        try {
            // Any exception, including the non-null assertion failing on a null result, is caught
            // and only printed. Result codes other than OK and error are ignored.
            when (result!!.mResultCode) {
                RESULT_OK -> {
                    handleCropResult(result.mResultData)
                }
                UCrop.RESULT_ERROR -> {
                    handleCropError(result.mResultData)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)

        if (resultUri != null) {
            val currentFragment = getCurrentFragment(this)
            // When the top visible fragment is not a UCropFragment, nothing is removed and the
            // cropped URI is silently dropped.
            if (currentFragment != null && currentFragment is UCropFragment) {
                removeFragmentFromScreen(currentFragment)
                CropImageFragment.handleCropResult(resultUri)
            }
        } else {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT)
                    .show()
        }
    }

    private fun handleCropError(result: Intent) {
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            Toast.makeText(this, cropError.message, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun loadingProgress(showLoader: Boolean) {
    }

    private fun getCurrentFragment(activity: MainActivity?): Fragment? {
        if (activity == null) return null
        val fragmentManager = activity.supportFragmentManager
        val fragmentList = fragmentManager.fragments
        return if (fragmentList.isNotEmpty()) {
            // Walks backwards so the most recently added visible fragment wins; returns null when
            // the list is empty or nothing in it is visible.
            for (i in fragmentList.indices.reversed()) {
                val fragment = fragmentList[i]
                if (fragment.isVisible) {
                    return fragment
                }
            }
            null
        } else {
            null
        }
    }

    private fun removeFragmentFromScreen(fragment: Fragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }
}

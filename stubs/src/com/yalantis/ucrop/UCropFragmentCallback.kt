// Stand-in for uCrop's UCropFragmentCallback, used because uCrop with UCropFragment is not served
// here (only 2.2.0, which lacks it). The activity hosting a UCropFragment implements it.
package com.yalantis.ucrop

interface UCropFragmentCallback {
    fun loadingProgress(showLoader: Boolean)
    fun onCropFinish(result: UCropFragment.UCropResult?)
}

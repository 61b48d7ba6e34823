// Stand-in for uCrop's AspectRatio, used because uCrop with UCropFragment is not served here
// (only 2.2.0, which lacks it).
package com.yalantis.ucrop.model

/**
 * Not Parcelable, unlike uCrop's.
 */
class AspectRatio(val aspectRatioTitle: String?, val aspectRatioX: Float, val aspectRatioY: Float)

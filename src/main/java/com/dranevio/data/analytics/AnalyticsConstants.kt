/*
 * Defines the category, action and label strings passed to the analytics event and timing calls,
 * for example the Launch category with the Launch App action that MainActivity logs at startup.
 */
package com.dranevio.data.analytics

const val LAUNCH = "Launch"
const val LAUNCH_APP = "Launch App"

const val CAMERA = "Camera"
const val UPLOAD = "Upload"
const val COMPLETE = "Complete"
const val EXPORT = "Export"
const val SHARING = "Sharing"
const val FEEDBACK = "Feedback"
const val SENDING = "Sending"

const val SHARING_APPLICATION = "Sharing Application"

const val IMAGE_PROCESSING = "Image Processing"
const val SAVING_LOCALLY = "Saving Locally"
const val IMAGE_PROCESSING_ERROR = "Image Processing Error"
const val GALLERY = "Gallery"
const val TREATMENT = "Treatment"

const val NON_PERSONAL = "Non-personal"
const val PERSONAL = "Personal"
const val TRANSFORMED = "Transformed"
const val NON_TRANSFORMED = "Non-transformed"
const val TRANSPARENCY = "Transparency"
const val TIME = "Time"

const val SERVER_ERROR = "Server Error"

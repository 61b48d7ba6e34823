/*
 * Keeps app state in a private SharedPreferences file. It stores the active subscription plan name
 * and the image being processed: its URI, its source string, and its bitmap as Base64-encoded PNG.
 * Image position objects are stored as Gson JSON, one key per index. Getters fall back to defaults
 * for missing keys: the FREE plan, an empty URI and source, a null bitmap and a null position.
 */
package com.dranevio.data.prefs

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.google.gson.Gson
import com.dranevio.data.billing.SubscriptionPlan
import com.dranevio.domain.prefs.PreferencesRepo
import java.io.ByteArrayOutputStream

/**
 * This is used as a key prefix, so index 2 is stored under "processing_image_position2".
 */
private const val PROCESSING_IMAGE_POSITION = "processing_image_position"

private const val PROCESSING_IMAGE = "processing_image"

private const val PROCESSING_SOURCE = "processing_source"

private const val PROCESSING_FILE = "processing_file"

private const val SUBSCRIPTION = "subscription"

private const val PREFS = "prefs"

class PreferencesRepoImpl(
    private val context: Context
):PreferencesRepo {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun setActiveSubscription(subscription: String) {
        prefs.edit().putString(SUBSCRIPTION, subscription).apply()
    }

    override fun getActiveSubscription(): SubscriptionPlan {
        val sub = prefs.getString(SUBSCRIPTION, "") ?: ""
        return try {
            // valueOf needs the exact enum constant name. A missing key yields "", which throws,
            // as does any unknown name, and both fall back to FREE.
            SubscriptionPlan.valueOf(sub)
        }catch (e:IllegalArgumentException){
            SubscriptionPlan.FREE
        }
    }

    override fun setProcessingImage(image: ProcessingImage?) {
        // Clearing all three keys makes a later getProcessingImage return an empty URI, an empty
        // source and a null bitmap.
        if (image == null){
            prefs.edit().remove(PROCESSING_IMAGE).apply()
            prefs.edit().remove(PROCESSING_SOURCE).apply()
            prefs.edit().remove(PROCESSING_FILE).apply()
        }else{
            prefs.edit().putString(PROCESSING_IMAGE, image.imageUri.toString()).apply()
            prefs.edit().putString(PROCESSING_SOURCE, image.source).apply()
            // A non-null image must carry a non-null bitmap, or the !! throws.
            prefs.edit().putString(PROCESSING_FILE, encodeTobase64(image.bitmap!!)).apply()
        }
    }

    override fun getProcessingImage(): ProcessingImage {
        val imageUri = prefs.getString(PROCESSING_IMAGE, "") ?: ""
        val source = prefs.getString(PROCESSING_SOURCE, "") ?: ""
        val fileEncoded = prefs.getString(PROCESSING_FILE, "") ?: ""
        // With nothing stored this parses "", which gives an empty Uri rather than null.
        val uri = Uri.parse(imageUri)
        val bitmap = if (fileEncoded.isNotEmpty()){
            // decodeByteArray returns null for bytes that are not an image, and the !! then
            // throws.
            decodeBase64(fileEncoded)!!
        }else null
        return ProcessingImage(uri, source, bitmap)
    }

    override fun setProcessingImagePosition(
        imagePosition: ProcessingImagePosition?,
        index: Int
    ) {
        if (imagePosition != null) {
            val gson = Gson()
            prefs.edit().putString(PROCESSING_IMAGE_POSITION + index, gson.toJson(imagePosition)).apply()
        }else{
            prefs.edit().remove(PROCESSING_IMAGE_POSITION + index).apply()
        }
    }

    override fun getProcessingImagePosition(imageCount: Int): ProcessingImagePosition? {
        val json = prefs.getString(PROCESSING_IMAGE_POSITION + imageCount, "")
        val gson = Gson()
        // The parameter is the same key suffix as index in the setter. A missing key gives "", and
        // Gson returns null for empty input.
        return gson.fromJson(json, ProcessingImagePosition::class.java)
    }

    fun encodeTobase64(image : Bitmap) : String {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect here.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byte = stream.toByteArray()
        return Base64.encodeToString(byte, Base64.DEFAULT)
    }

    fun decodeBase64(input : String?) : Bitmap?{
        // Base64.DEFAULT matches the encoder, including its line breaks.
        val decodedBytes = Base64.decode(input, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }
}

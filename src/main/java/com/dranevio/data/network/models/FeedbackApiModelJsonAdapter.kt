/*
 * Moshi JSON adapter for FeedbackApiModel. fromJson collects the four fields in any order and
 * checks presence only after the object closes. toJson writes them in a fixed order. One shared
 * int adapter and one shared string adapter are reused for both fields of each type.
 */
package com.dranevio.data.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FeedbackApiModelJsonAdapter(moshi: Moshi) : JsonAdapter<FeedbackApiModel>() {
    /**
     * The order here defines the indices 0 to 3 matched in fromJson; reordering names requires
     * reordering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("featureQuality",
        "featureType", "email", "message")

    /**
     * The property name passed here is used only in error messages, so this one adapter serves
     * both integer fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "featureQuality")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "email")

    override fun toString(): String = StringBuilder(38).apply {
            append("GeneratedJsonAdapter(").append("FeedbackApiModel").append(')')
        }.toString()

    /**
     * A repeated key overwrites the earlier value. An explicit JSON null throws unexpectedNull at
     * once. For example, {"email":"a","featureType":2,"message":"m"} parses fully, then throws
     * missingProperty for featureQuality.
     */
    override fun fromJson(reader: JsonReader): FeedbackApiModel {
        var featureQuality: Int? = null
        var featureType: Int? = null
        var email: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    featureQuality = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featureQuality",
                            "featureQuality", reader)
                }

                1 -> {
                    featureType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featureType",
                            "featureType", reader)
                }

                2 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                }

                3 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message", reader)
                }

                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields in the
                    // input are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each field is checked here rather than during the loop, so absence is reported only
        // after the whole object is read.
        return FeedbackApiModel(
            featureQuality = featureQuality ?: throw Util.missingProperty("featureQuality",
                    "featureQuality", reader),
            featureType = featureType ?: throw Util.missingProperty("featureType",
                        "featureType", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }

    /**
     * A null value is rejected instead of writing JSON null; callers needing that must wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: FeedbackApiModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("featureQuality")
        intAdapter.toJson(writer, value_.featureQuality)
        writer.name("featureType")
        intAdapter.toJson(writer, value_.featureType)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}

/*
 * Wraps a Google Analytics tracker and sends event, timing and exception hits built with
 * HitBuilders.
 */
package com.dranevio.data.analytics

import android.content.Context
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.StandardExceptionParser
import com.google.android.gms.analytics.Tracker

class AnalyticsTracker(
    private val googleAnalyticTracker: Tracker,
    private val context: Context
) {
    fun trackEvent(category: String, action: String, label: String? = null, value: Long? = null) {
        val event = HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)

        // Label and value are set only when non-null, so omitted arguments leave those fields out
        // of the hit.
        label?.let { event.setLabel(it) }

        value?.let { event.setValue(it) }

        googleAnalyticTracker.send(event.build())
    }

    fun trackDuration(category: String, label: String, variable: String, value: Long) {
        val duration = HitBuilders.TimingBuilder()
            .setCategory(category)
            .setLabel(label)
            .setVariable(variable)
            .setValue(value)

        googleAnalyticTracker.send(duration.build())
    }

    fun trackError(error: Throwable, source: String) {
        // A parser is built on each call with no package names. Its description is prefixed with
        // the source, so a source of Upload gives "Upload: " followed by the parsed text.
        val exParser =
            StandardExceptionParser(context, emptyList());
        val desc = exParser.getDescription(Thread.currentThread().name, error);

        googleAnalyticTracker.send(
            HitBuilders.ExceptionBuilder()
                .setDescription("$source: $desc")
                .build()
        )
    }
}

// Stand-in for Google Analytics' HitBuilders, used because Google Analytics is not served here.
package com.google.android.gms.analytics

/**
 * Builds the hit parameter maps with the Measurement Protocol keys the real builders use.
 */
class HitBuilders {

    open class HitBuilder<T : HitBuilder<T>>(hitType: String) {
        private val params = mutableMapOf("&t" to hitType)

        /**
         * Protected here, while the real builder's set is public.
         */
        @Suppress("UNCHECKED_CAST")
        protected fun set(key: String, value: Any): T {
            params[key] = value.toString()
            return this as T
        }

        fun build(): Map<String, String> = params.toMap()
    }

    class EventBuilder : HitBuilder<EventBuilder>("event") {
        fun setCategory(category: String) = set("&ec", category)
        fun setAction(action: String) = set("&ea", action)
        fun setLabel(label: String) = set("&el", label)
        fun setValue(value: Long) = set("&ev", value)
    }

    /**
     * The value is the duration in milliseconds.
     */
    class TimingBuilder : HitBuilder<TimingBuilder>("timing") {
        fun setCategory(category: String) = set("&utc", category)
        fun setVariable(variable: String) = set("&utv", variable)
        fun setLabel(label: String) = set("&utl", label)
        fun setValue(value: Long) = set("&utt", value)
    }

    /**
     * The real builder also has setFatal, which sets &exf; this one does not.
     */
    class ExceptionBuilder : HitBuilder<ExceptionBuilder>("exception") {
        fun setDescription(description: String) = set("&exd", description)
    }
}

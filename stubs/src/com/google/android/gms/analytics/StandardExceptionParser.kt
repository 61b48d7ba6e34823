// Stand-in for Google Analytics' StandardExceptionParser, used because Google Analytics is not
// served here.
package com.google.android.gms.analytics

import android.content.Context

class StandardExceptionParser(context: Context, additionalPackages: Collection<String>?) {

    /**
     * Like the real parser: "<root cause class> (@<class>:<method>:<line>) {<thread>}".
     */
    fun getDescription(threadName: String?, t: Throwable): String {
        var cause = t
        while (cause.cause != null && cause.cause !== cause) cause = cause.cause!!
        // Top frame; the real parser prefers the app's or given packages.
        val frame = cause.stackTrace.firstOrNull()
        val place = frame?.let { " (@${it.className.substringAfterLast('.')}:${it.methodName}:${it.lineNumber})" }.orEmpty()
        return "${cause.javaClass.simpleName}$place {$threadName}"
    }
}

/*
 * Turns a throwable into the three-element error list sent back to Dart.
 */
package io.ktor.util.pipeline

import android.util.Log
import io.flutter.plugins.webviewflutter.AndroidWebKitError

object PigeonErrors {
    /** Pigeon error reply: [code, message, details]. */
    @JvmStatic
    fun wrapError(t: Throwable): List<Any?> =
        if (t is AndroidWebKitError) {
            listOf(t.code, t.message, t.details)
        } else {
            // Other throwables report their class name as code, with cause and stack trace as
            // details.
            listOf(t.javaClass.simpleName, t.toString(), "Cause: " + t.cause + ", Stacktrace: " + Log.getStackTraceString(t))
        }
}

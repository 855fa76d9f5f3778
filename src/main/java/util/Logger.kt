/*
 * Sends a warning and its throwable to Log.w under the given tag.
 */
package util

import android.util.Log

object Logger {
    fun warn(tag: String, message: String, throwable: Throwable) {
        Log.w(tag, message, throwable)
    }
}

/*
 * Posts Runnables to the wrapped Handler and returns whether the Handler accepted them.
 */
package util

import android.os.Handler

class HandlerWrapper(val handler: Handler) {
    fun post(runnable: Runnable) = handler.post(runnable)
}

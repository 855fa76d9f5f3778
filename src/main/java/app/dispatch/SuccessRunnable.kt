package app.dispatch

import channel.MethodResult

/** Replies success; the twin of CallbackTask type 1, posted by BaseContactsHandler.sendSuccess. */
class SuccessRunnable(kind: Int, private val result: Any?, private val data: Any?) : Runnable {
    override fun run() {
        (result as MethodResult).success(data)
    }
}

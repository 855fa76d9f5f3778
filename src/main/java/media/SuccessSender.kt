package media

import app.models.ResultSink

/** Replies success to a call. */
open class SuccessSender {
    fun sendSuccess(result: ResultSink, data: Any?) = result.success(data)
}

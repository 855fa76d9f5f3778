package androidx.media3.common

import app.models.ResultSink
import channel.MethodCall

/** Helper of the handlers: checks the call and result, then reads one argument. */
object CallArguments {
    @JvmStatic
    fun requireArgument(call: MethodCall?, callName: String, result: ResultSink?, resultName: String, key: String): Any? {
        checkNotNull(result) { "$resultName must not be null" }
        return checkNotNull(call) { "$callName must not be null" }.argument<Any?>(key)
    }
}

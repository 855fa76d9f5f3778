package contacts.handlers

import app.models.ResultSink
import channel.MethodCall

/** Answers one method call through its result. */
interface MethodCallHandler {
    fun handle(call: MethodCall, result: ResultSink)
}

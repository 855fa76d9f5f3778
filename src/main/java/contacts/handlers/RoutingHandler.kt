/*
 * Dispatches each call to the handler registered under its method name, and answers notImplemented
 * when no entry matches.
 */
package contacts.handlers

import app.models.ResultSink

import channel.MethodCall

/**
 * Router to handlers.
 */
abstract class RoutingHandler : MethodCallHandler {

    /**
     * Queried on every call; keys must equal MethodCall.method exactly.
     */
    abstract fun getHandlers(): Map<String, MethodCallHandler>

    override fun handle(call: MethodCall, result: ResultSink) {
        val handler = getHandlers()[call.method]
        when (handler) {
            null -> result.notImplemented()
            else -> handler.handle(call, result)
        }
    }
}

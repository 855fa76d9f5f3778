// Stand-in for Flutter's MethodChannel. The reply envelope follows Flutter's standard method
// codec: [value] for success, [code, message, details] for an error, null for not implemented.
package channel

class MethodChannel(val messenger: DartMessenger, val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: MethodResult)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            DartMessenger.MessageHandler { message, reply ->
                h.onMethodCall(message as MethodCall, object : MethodResult {
                    override fun success(result: Any?) = reply(listOf(result))

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply(listOf(errorCode, errorMessage, errorDetails))

                    override fun notImplemented() = reply(null)
                })
            }
        })
    }
}

// Stand-in for Flutter's binary messenger. With no Dart VM here, messages travel as objects, not
// encoded bytes: a message sent on a channel name goes to the handler registered under that name,
// and its reply comes back through the callback.
package channel

import java.util.concurrent.ConcurrentHashMap

class DartMessenger {
    fun interface MessageHandler {
        fun onMessage(message: Any?, reply: (Any?) -> Unit)
    }

    private val handlers = ConcurrentHashMap<String, MessageHandler>()

    fun setMessageHandler(channel: String, handler: MessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** A message on a channel with no handler is answered with null, as the engine does. */
    fun send(channel: String, message: Any?, callback: ((Any?) -> Unit)? = null) {
        val handler = handlers[channel]
        if (handler == null) callback?.invoke(null) else handler.onMessage(message, callback ?: {})
    }
}

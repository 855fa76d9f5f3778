// Stand-in for Flutter's BasicMessageChannel: sends a message on a channel name over the messenger
// and hands the reply to the callback.
package messaging

import channel.DartMessenger
import channel.MessageCodec

class MessageChannel(
    private val messenger: DartMessenger,
    private val name: String,
    codec: MessageCodec<Any?>,
    taskQueue: Any?,
) {
    fun send(message: Any?, callback: MessageReply?) {
        messenger.send(name, message) { callback?.reply(it) }
    }
}

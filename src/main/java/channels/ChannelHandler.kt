package channels

import messaging.MessageReply

/** Handles a message arriving on a channel; answers through the reply. */
interface ChannelHandler {
    fun onMessage(o: Any?, reply: MessageReply)
}

/** Receives the reply to a message sent on a channel. */
interface ResultCallback {
    fun onReply(o: Any?)
}

// Stand-in for Flutter's BasicMessageChannel.Reply: receives the reply to a message sent on a channel.
package messaging

fun interface MessageReply {
    fun reply(reply: Any?)
}

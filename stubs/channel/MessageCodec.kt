// Stand-in for Flutter's MessageCodec and StandardMessageCodec. Messages travel as objects over the
// stand-in messenger, so a codec is only carried along with a channel.
package channel

interface MessageCodec<T>

object StandardMessageCodec : MessageCodec<Any?>

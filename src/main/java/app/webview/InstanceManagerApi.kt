package app.webview

import channel.DartMessenger
import channel.MessageCodec
import channel.StandardMessageCodec

/** Pigeon API of the instance manager: the messenger and codec its channels use. */
class InstanceManagerApi(val messenger: DartMessenger) {
    companion object {
        val codec: Lazy<MessageCodec<Any?>> = lazy { StandardMessageCodec }
    }
}

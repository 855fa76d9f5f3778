package pigeon

import app.webview.InstanceManager
import channel.DartMessenger
import channel.MessageCodec
import channel.StandardMessageCodec

/** State shared by the pigeon proxy APIs: the messenger, the codec and the instance manager. */
class ProxyApiRegistrar(val messenger: DartMessenger, val instanceManager: InstanceManager) {
    val instances get() = instanceManager
    val handler get() = instanceManager

    fun getCodec(): MessageCodec<Any?> = StandardMessageCodec

    fun codec() = getCodec()
}

package results

import com.stripe.bbpos.sdk.a_2
import io.flutter.plugins.webviewflutter.AndroidWebKitError
import messaging.MessageReply

/** Kind 1: turns the reply to removeStrongReference into a Result for [callback]. */
class ResultCallback(private val callback: (Result<Unit>) -> Unit, private val kind: Int) : MessageReply {
    override fun reply(reply: Any?) {
        when (kind) {
            1 -> {
                val channelName = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
                callback(
                    if (reply !is List<*>) {
                        a_2.m(channelName, "channelName", "channel-error", "Unable to establish connection on channel: '$channelName'.", "")
                    } else if (reply.size > 1) {
                        Result.failure(AndroidWebKitError(reply[0] as String, reply[1] as String?, reply[2]))
                    } else {
                        Result.success(Unit)
                    }
                )
            }
        }
    }
}

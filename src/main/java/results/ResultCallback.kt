package results

import com.stripe.bbpos.sdk.PigeonResults
import messaging.MessageReply

/** Kind 1: turns the reply to removeStrongReference into a Result for [callback]. */
class ResultCallback(private val callback: (Result<Unit>) -> Unit, private val kind: Int) : MessageReply {
    override fun reply(reply: Any?) {
        when (kind) {
            1 -> callback(PigeonResults.fromReply("dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", reply))
        }
    }
}

package com.stripe.stripeterminal.io.sentry.util

import io.flutter.plugins.webviewflutter.AndroidWebKitError
import messaging.MessageReply

/** Decodes Dart's reply to WebViewClient.onReceivedHttpError for the completion callback. */
class a_2(private val callback: (Result<Unit>) -> Unit, kind: Int) : MessageReply {
    override fun reply(reply: Any?) {
        val channel = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError"
        callback(
            when {
                reply !is List<*> -> Result.failure(AndroidWebKitError("channel-error", "Unable to establish connection on channel: '$channel'.", ""))
                reply.size > 1 -> Result.failure(AndroidWebKitError(reply[0] as String, reply[1] as String?, reply[2]))
                else -> Result.success(Unit)
            },
        )
    }
}

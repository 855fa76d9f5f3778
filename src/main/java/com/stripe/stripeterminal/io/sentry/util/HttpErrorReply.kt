package com.stripe.stripeterminal.io.sentry.util

import messaging.MessageReply

/** Decodes Dart's reply to WebViewClient.onReceivedHttpError for the completion callback. */
class HttpErrorReply(private val callback: (Result<Unit>) -> Unit, kind: Int) : MessageReply {
    override fun reply(reply: Any?) {
        callback(com.stripe.bbpos.sdk.PigeonResults.fromReply("dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", reply))
    }
}

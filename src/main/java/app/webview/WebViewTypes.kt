package app.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

typealias ChannelHost = PigeonApi
typealias WebViewMessageHandler = ResultWrapper

/** WebViewClient whose shouldOverrideUrlLoading answer is set from Dart. */
open class FlutterWebViewClient : WebViewClient() {
    var returnValueForShouldOverrideUrlLoading = false

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = returnValueForShouldOverrideUrlLoading
}

/** A Kotlin Result in a form Java callers can hold. */
class ResultHolder(val result: Result<Any?>)

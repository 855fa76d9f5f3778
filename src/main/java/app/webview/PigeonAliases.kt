package app.webview

typealias ChannelHost = PigeonApi
typealias WebViewMessageHandler = ResultWrapper

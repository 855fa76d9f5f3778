package app.channel

// The Flutter method call, its handler and its result, under the names this app uses.
typealias ChannelCall = channel.MethodCall
typealias ChannelCallHandler = channel.MethodChannel.MethodCallHandler
typealias ChannelResult = channel.MethodResult

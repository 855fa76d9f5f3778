package app.messaging

typealias PlaybackListener = messaging.MessageReply
typealias ViewFilter = channels.ChannelHandler

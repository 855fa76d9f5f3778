package app.channel

typealias Messenger = channel.DartMessenger

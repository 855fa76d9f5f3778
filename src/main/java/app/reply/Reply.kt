package app.reply

typealias Reply = messaging.MessageReply

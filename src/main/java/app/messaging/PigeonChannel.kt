package app.messaging

typealias PigeonChannel = messaging.MessageChannel

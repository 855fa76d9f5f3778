package common

typealias MergedRecord = messaging.MessageChannel

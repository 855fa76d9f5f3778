package app.listener

typealias InvokeListener = mediautil.InvokeListener

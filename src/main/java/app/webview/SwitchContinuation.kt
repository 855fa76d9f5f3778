package app.webview

// SwitchCallback kind 5 parses the reply bundle of a messaging RPC.
typealias SwitchContinuation = SwitchCallback

package app.models

/** The Flutter method result under the name the handlers use. */
typealias ResultSink = channel.MethodResult

package callbacks

typealias CompletionCallback = (Result<Any?>) -> Unit

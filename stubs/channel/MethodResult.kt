// Stand-in for Flutter's MethodChannel.Result: the one reply a method call gets.
package channel

interface MethodResult {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}

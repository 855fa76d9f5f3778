// Stand-in for Flutter's MethodCall (the Flutter engine is not available here): a method name
// and its arguments, as Dart sends them.
package channel

class MethodCall(val method: String, val arguments: Any?) {
    /** The named argument of a map of arguments, or null when absent. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

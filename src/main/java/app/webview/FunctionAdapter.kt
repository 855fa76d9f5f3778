package app.webview

import kotlin.Result
import kotlin.Unit

/**
 * A generic adapter that converts a delegate-style receiver into a Function1-shaped value.
 */
class FunctionAdapter(
  val delegate: Function1<Any?, Any?>,
  val kind: Int,
) : (Any?) -> Any? {

  /**
   * Kind 1 returns true unless the delegate returned exactly true; kind 2 maps null to an empty
   * string.
   */
  override fun invoke(input: Any?): Any? {
    return when (kind) {
      0 -> {
        delegate(ResultHolder(input as Result<Any?>))
        Unit
      }
      1 -> delegate(input) != true
      2 -> (delegate(input) as String?) ?: ""
      else -> kotlinx.coroutines.internal.copyException(delegate, input as Throwable)
    }
  }
}

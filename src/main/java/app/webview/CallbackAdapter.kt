package app.webview

import android.webkit.ValueCallback

import kotlin.Result

/**
 * Forwards the value received in onReceiveValue to the captured callback as a successful
 * result.
 */
class CallbackAdapter(
  val callback: Function1<Any?, Any?>,
  val kind: Int,
) : ValueCallback<Any?> {

  /**
   * Kind 0 delivers a Boolean, others a String; a null value still arrives as a success.
   */
  override fun onReceiveValue(value: Any?) {
    when (kind) {
      0 -> (callback as (Result<Boolean?>) -> Unit).invoke(Result.success(value as Boolean?))
      else -> (callback as (Result<String?>) -> Unit).invoke(Result.success(value as String?))
    }
  }
}

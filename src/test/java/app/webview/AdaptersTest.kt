/*
 * Tests CallbackAdapter and FunctionAdapter, whose integer argument selects how a value is
 * converted before or after the wrapped function runs.
 */
package app.webview

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    @Test
    fun callbackAdapterDeliversSuccesses() {
        val results = mutableListOf<Any?>()
        val cb: (Result<Any?>) -> Unit = { results += it }
        // The unchecked cast lets one Result-taking lambda serve as the raw function. Kind 0
        // delivers the value as a Boolean success.
        CallbackAdapter(cb as (Any?) -> Any?, 0).onReceiveValue(true)
        CallbackAdapter(cb as (Any?) -> Any?, 1).onReceiveValue("s")
        CallbackAdapter(cb as (Any?) -> Any?, 1).onReceiveValue(null)
        assertEquals(listOf(Result.success(true), Result.success("s"), Result.success(null)), results)
        // Kind 0 casts the value to Boolean, so a String fails with ClassCastException instead of
        // being delivered.
        assertThrows(ClassCastException::class.java) { CallbackAdapter(cb as (Any?) -> Any?, 0).onReceiveValue("s") }
    }

    @Test
    fun functionAdapterKinds() {
        var held: Any? = null
        // Kind 0 hands the function a ResultHolder wrapping the Result and returns Unit.
        assertEquals(Unit, FunctionAdapter({ held = it; 1 }, 0).invoke(Result.success(5)))
        assertEquals(Result.success(5), (held as ResultHolder).result)
        // Kind 1 negates a Boolean result and maps null to true.
        assertEquals(listOf(false, true, true), listOf(true, false, null).map { v -> FunctionAdapter({ v }, 1).invoke(0) })
        // Kind 2 turns a null result into an empty string.
        assertEquals("", FunctionAdapter({ null }, 2).invoke(0))
        assertEquals("x", FunctionAdapter({ "x" }, 2).invoke(0))
    }

    @Test
    fun exceptionCopyKeepsOnlySameMessage() {
        val e = IllegalStateException("m")
        val copy = FunctionAdapter({ IllegalStateException((it as Throwable).message, it) }, 3).invoke(e) as Throwable
        assertEquals("m", copy.message)
        assertNotSame(e, copy)
        // A copy whose message equals the original's toString() is also accepted.
        assertNotNull(FunctionAdapter({ IllegalStateException(e.toString()) }, 3).invoke(e))
        assertNull(FunctionAdapter({ IllegalStateException("other") }, 3).invoke(e))
        // A function that throws yields null instead of propagating.
        assertNull(FunctionAdapter({ throw RuntimeException() }, 3).invoke(e))
    }
}

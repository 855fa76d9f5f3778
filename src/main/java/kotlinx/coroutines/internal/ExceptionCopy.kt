@file:JvmName("ExceptionCopy")

package kotlinx.coroutines.internal

/** The copy of [e] that [block] makes, kept only if it carries the same message; null otherwise or on a throw. */
fun copyException(block: (Any?) -> Any?, e: Throwable): Throwable? =
    runCatching {
        val copy = block(e) as Throwable
        if (e.message != copy.message && copy.message != e.toString()) null else copy
    }.getOrNull()

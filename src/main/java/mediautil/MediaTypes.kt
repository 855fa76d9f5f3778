package mediautil

typealias TimeValue = androidx.media3.common.util.ParsableByteArray

/** Takes each value a producer emits. */
interface ValueConsumer {
    fun accept(o: Any?)
}

/** An event delivered to one listener. */
interface InvokeListener {
    fun invoke(o: Any?)
}

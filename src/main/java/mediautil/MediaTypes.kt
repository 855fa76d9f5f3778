package mediautil

/** Takes each value a producer emits. */
interface ValueConsumer {
    fun accept(o: Any?)
}

/** An event delivered to one listener. */
interface InvokeListener {
    fun invoke(o: Any?)
}

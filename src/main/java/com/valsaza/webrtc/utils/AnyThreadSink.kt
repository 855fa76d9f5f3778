package com.valsaza.webrtc.utils

/** An event sink that may be fed from any thread; CallbackTask type 3 runs on main. */
class AnyThreadSink(private val sink: EventSink) {
    /** Flutter's event-channel sink, the part these wrappers use. */
    fun interface EventSink {
        fun error(code: String, message: String?, details: Any?)
    }

    companion object {
        @JvmStatic
        fun error(wrapper: AnyThreadSink, code: String, message: String, details: Any?) =
            wrapper.sink.error(code, message, details)
    }
}

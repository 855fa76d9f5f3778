package com.valsaza.webrtc.record

/** Frame capturer; its deferred step detaches the frame sink. */
class FrameCapturer(var sink: Any?) {
    companion object {
        @JvmStatic
        fun detachSink(capturer: FrameCapturer) {
            capturer.sink = null
        }
    }
}

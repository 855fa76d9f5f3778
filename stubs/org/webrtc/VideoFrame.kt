// Stand-in for WebRTC's VideoFrame: a frame with its I420 buffer.
package org.webrtc

class VideoFrame(val buffer: I420Buffer) {
    /** Planar YUV data, released once written. */
    class I420Buffer(val data: ByteArray) {
        var released = false
            private set

        fun release() {
            released = true
        }
    }
}

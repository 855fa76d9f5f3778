// Stand-in for WebRTC's VideoFileRenderer: writes raw frames to an output stream.
package org.webrtc

import java.io.OutputStream

class VideoFileRenderer(private val output: OutputStream) {
    companion object {
        /** Writes the frame header and the buffer's data, then releases the buffer. */
        @JvmStatic
        fun d(renderer: VideoFileRenderer, buffer: VideoFrame.I420Buffer, frame: VideoFrame) {
            try {
                renderer.output.write("FRAME\n".toByteArray())
                renderer.output.write(buffer.data)
            } finally {
                buffer.release()
            }
        }
    }
}

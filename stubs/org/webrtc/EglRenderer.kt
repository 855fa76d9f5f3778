// Stand-in for WebRTC's EglRenderer (no GL renderer here): it keeps its frame and render
// listeners; the static helpers remove one and count the caller's latch down.
package org.webrtc

import java.util.concurrent.CountDownLatch

class EglRenderer {
    fun interface FrameListener {
        fun onFrame(frame: android.graphics.Bitmap)
    }

    fun interface RenderListener {
        fun onRender()
    }

    val frameListeners = mutableListOf<FrameListener>()
    val renderListeners = mutableListOf<RenderListener>()

    companion object {
        @JvmStatic
        fun b(renderer: EglRenderer, latch: CountDownLatch, listener: RenderListener) {
            renderer.renderListeners.remove(listener)
            latch.countDown()
        }

        @JvmStatic
        fun f(renderer: EglRenderer, latch: CountDownLatch, listener: FrameListener) {
            renderer.frameListeners.remove(listener)
            latch.countDown()
        }
    }
}

// Stand-in for WebRTC's EglThread (the shared GL thread): only its release monitor is used here.
package org.webrtc

class EglThread {
    fun interface ReleaseMonitor {
        fun onRelease(eglThread: EglThread): Boolean
    }
}

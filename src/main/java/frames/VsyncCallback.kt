/*
 * Adapts a Choreographer vsync callback to a lambda, passing each frame's data.
 */
package frames

import android.view.Choreographer

class VsyncCallback(val choreographer: Choreographer, private val onFrame: (Choreographer.FrameData) -> Unit) :
    Choreographer.VsyncCallback {
    override fun onVsync(data: Choreographer.FrameData) = onFrame(data)
}

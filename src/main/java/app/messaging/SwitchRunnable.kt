package app.messaging

import app.playback.ReleaseListener

/** Kind 7 tells the listener its audio track was released. */
class SwitchRunnable(private val listener: ReleaseListener, kind: Int) : Runnable {
    override fun run() = listener.onReleased()
}

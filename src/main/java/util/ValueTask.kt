package util

import androidx.media3.exoplayer.H_2

/** Kind 0: hands the audio session id to the foreground copy and tells its listener when it changed. */
class ValueTask(private val target: Any, private val value: Int, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as H_2.SessionState).let {
                if (it.foregroundSessionId != value) {
                    it.foregroundSessionId = value
                    it.listener(value)
                }
            }
        }
    }
}

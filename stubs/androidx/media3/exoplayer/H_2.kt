// Stand-in for media3's obfuscated player internals: the context (f) and the audio session
// state (D) whose id is made in the background and handed to the foreground copy.
package androidx.media3.exoplayer

import android.content.Context
import util.HandlerWrapper

class H_2(@JvmField val f: Context, @JvmField val D: SessionState) {
    class SessionState(val handler: HandlerWrapper, val listener: (Int) -> Unit) {
        var audioSessionId = 0
        var foregroundSessionId = 0
    }
}

// Stand-in for an exoplayer internal reached through an obfuscated name: the holder of the
// analytics collector whose media-period queue DataLoadAction opcode 7 updates.
package androidx.media3.exoplayer

import androidx.media3.common.Player
import app.analytics.PeriodQueueTracker

class Y_2(@JvmField val c: Collector) {
    class Collector(val queueTracker: PeriodQueueTracker, val player: Player)
}

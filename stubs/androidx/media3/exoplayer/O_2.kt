// Stand-in for media3's obfuscated player internals: the analytics collector (w), whose event
// methods are protected in the real DefaultAnalyticsCollector. It keeps the events it is sent.
package androidx.media3.exoplayer

import analytics.ListenerEvent
import android.os.SystemClock

class O_2 {
    @JvmField val w = Collector()

    class Collector {
        val sent = mutableListOf<Triple<Long, Int, ListenerEvent>>()

        fun currentEventTime() = SystemClock.elapsedRealtime()

        fun sendEvent(time: Long, eventFlag: Int, event: ListenerEvent) {
            sent += Triple(time, eventFlag, event)
        }
    }
}

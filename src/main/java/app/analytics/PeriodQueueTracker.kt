/*
 * Tracks the player's queue of media periods and which periods are playing, being read and
 * current. It maps each tracked period to the latest timeline that still contains it. update
 * rebuilds that map from scratch for each new timeline. resolveCurrentPeriod keeps no state and
 * picks the current period from the player's position and ad state.
 */
package app.analytics

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.source.MediaSource

/** The player's queue of media periods, with its playing, reading and current one. */
class PeriodQueueTracker {
    var queue: List<*> = emptyList<MediaSource.MediaPeriodId>()
    var playingPeriod: MediaSource.MediaPeriodId? = null
    var readingPeriod: MediaSource.MediaPeriodId? = null
    var currentPeriod: MediaSource.MediaPeriodId? = null
    val period = Timeline.Period()

    /** The timeline of each tracked period that the timeline holds. */
    val timelines = HashMap<MediaSource.MediaPeriodId, Timeline>()

    /**
     * Clearing first means a period missing from the new timeline loses its entry instead of
     * keeping an old timeline. Null slots fail the type check, and a repeated id just overwrites
     * its one key.
     */
    fun update(timeline: Timeline) {
        timelines.clear()
        for (id in queue + listOf(playingPeriod, readingPeriod, currentPeriod)) {
            if (id is MediaSource.MediaPeriodId && timeline.getIndexOfPeriod(id.periodUid) != C.INDEX_UNSET) timelines[id] = timeline
        }
    }

    companion object {
        /** The queued period the player is now in, or the playing one when the queue is empty. */
        @JvmStatic
        fun resolveCurrentPeriod(player: Player, queue: List<*>, playing: MediaSource.MediaPeriodId?, period: Timeline.Period): MediaSource.MediaPeriodId? {
            val timeline = player.currentTimeline
            val index = player.currentPeriodIndex
            val uid = if (timeline.isEmpty) null else timeline.getUidOfPeriod(index)
            // The content position inside the period is the window position in microseconds minus
            // the period's offset in its window.
            val nextAdGroup = if (player.isPlayingAd || timeline.isEmpty) C.INDEX_UNSET else timeline.getPeriod(index, period)
                .getAdGroupIndexAfterPositionUs(Util.msToUs(player.currentPosition) - period.positionInWindowUs)
            fun matches(id: MediaSource.MediaPeriodId) = id.periodUid == uid && if (player.isPlayingAd) {
                id.adGroupIndex == player.currentAdGroupIndex && id.adIndexInAdGroup == player.currentAdIndexInAdGroup
            } else {
                !id.isAd && (id.nextAdGroupIndex == nextAdGroup || id.nextAdGroupIndex == C.INDEX_UNSET)
            }
            // A queued match always wins; the playing period counts only when the queue is empty.
            return queue.filterIsInstance<MediaSource.MediaPeriodId>().firstOrNull(::matches)
                ?: playing?.takeIf { queue.isEmpty() && matches(it) }
        }
    }
}

package analytics

import androidx.media3.common.PlaybackException

/** Playback metrics gathered from player events. */
class PlayerInfo {
    var pendingPlayerError: PlaybackException? = null
    var droppedFrames = 0
    var playedFrames = 0
    var ioErrorType = 0
}

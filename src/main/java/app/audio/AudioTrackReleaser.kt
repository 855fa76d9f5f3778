package app.audio

import java.util.concurrent.ExecutorService

/** The executor shared by pending audio-track releases, shut down when the last one ends. */
object AudioTrackReleaser {
    @JvmField
    val releaseLock = Any()

    @JvmField
    var pendingReleaseCount = 0

    @JvmField
    var releaseExecutor: ExecutorService? = null
}

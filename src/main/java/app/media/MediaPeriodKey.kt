package app.media

typealias MediaPeriodKey = androidx.media3.exoplayer.source.MediaSource.MediaPeriodId

package analytics

typealias PlaybackEventTime = androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime

package loading

typealias LoadInfo = androidx.media3.exoplayer.source.LoadEventInfo

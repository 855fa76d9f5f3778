package mediasource

typealias MediaFormatHolder = androidx.media3.exoplayer.source.MediaLoadData

package captions

typealias CaptionUtil = androidx.media3.extractor.CeaUtil

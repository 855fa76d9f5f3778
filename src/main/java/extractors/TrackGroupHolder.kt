package extractors

import androidx.media3.extractor.TrackOutput

/** The caption track outputs that timed caption data is written to. */
class TrackGroupHolder(val outputs: Array<TrackOutput>)

package subtitles

import androidx.media3.common.C
import androidx.media3.common.text.Cue
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.text.CueEncoder

object ChunkCodec {
    @Suppress("UNCHECKED_CAST")
    fun encode(durationUs: Long, cues: List<*>): ByteArray = CueEncoder().encode(cues as List<Cue>, durationUs)
}

/** One encoded cue sample at its start time. */
class ChunkEntry(val timeUs: Long, val data: ByteArray)

/** Encoded samples of a subtitle track and the output they are written to. */
class ChunkQueue(private val output: TrackOutput) {
    val entries: MutableList<ChunkEntry> = ArrayList()
    var seekTimeUs = C.TIME_UNSET

    fun write(entry: ChunkEntry) {
        val size = entry.data.size
        output.sampleData(ParsableByteArray(entry.data), size)
        output.sampleMetadata(entry.timeUs, C.BUFFER_FLAG_KEY_FRAME, size, 0, null)
    }
}

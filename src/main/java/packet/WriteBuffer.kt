package packet

import java.nio.ByteBuffer

/** Writes into chunks of chunkSize bytes; fast writers move tailPosition in headMemory, the tail's memory. */
class WriteBuffer(private val chunkSize: Int) {
    private var tail = WriteWindow(ByteBuffer.allocate(chunkSize))
    var tailPosition = 0
    val tailLimit get() = tail.limit
    val headMemory: ByteBuffer get() = tail.memory

    /** Returns a tail with room for count bytes when a chunk holds that many, starting a new chunk if needed. */
    fun prepareTail(count: Int): WriteWindow {
        tail.commitWritten(tailPosition - tail.writePosition)
        if (tail.limit - tail.writePosition < count) {
            tail = WriteWindow(ByteBuffer.allocate(chunkSize))
        }
        tailPosition = tail.writePosition
        return tail
    }

    fun afterTailWrite() {
        tailPosition = tail.writePosition
    }
}

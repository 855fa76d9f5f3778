package packet

import java.nio.ByteBuffer

/** A window for writing into memory: bytes below writePosition are written, limit ends the window. */
class WriteWindow(val memory: ByteBuffer) {
    val limit = memory.limit()
    var writePosition = 0
        private set

    fun commitWritten(count: Int) {
        writePosition += count
    }
}

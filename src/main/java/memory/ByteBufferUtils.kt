package memory

import java.nio.ByteBuffer

object ByteBufferUtils {
    /** Copies length bytes from source at offset to destination at destinationOffset; positions stay. */
    fun copyTo(source: ByteBuffer, destination: ByteBuffer, offset: Int, length: Int, destinationOffset: Int) {
        val from = source.duplicate()
        from.limit(offset + length)
        from.position(offset)
        val to = destination.duplicate()
        to.position(destinationOffset)
        to.put(from)
    }
}

/*
 * Collects text in pending. flush appends it to the writer, flushes the writer, and then clears
 * the buffer.
 */
package tasks

import java.io.Writer

class PendingFlush(private val out: Writer) {
    val pending = StringBuilder()

    companion object {
        fun flush(target: PendingFlush) {
            target.out.append(target.pending).flush()
            target.pending.setLength(0)
        }
    }
}

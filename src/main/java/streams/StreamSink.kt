/*
 * Records whether endOfStream has been called. The flag is only ever set to true.
 */
package streams

class StreamSink {
    var ended = false

    fun endOfStream() {
        ended = true
    }
}

package app.dispatch

import java.io.OutputStream

/** The stream DataLoadAction opcode 1 writes to. */
class StreamWriter(val output: OutputStream)

package app.uploader

import app.transport.TransportEvent

fun interface UploadBackend {
    /** The event with what this backend adds before it is stored. */
    fun decorate(event: TransportEvent): TransportEvent
}

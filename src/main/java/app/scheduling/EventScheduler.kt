package app.scheduling

import app.persistence.EventStore
import app.transport.TransportTarget
import app.uploader.UploadBackend
import java.util.logging.Logger

/** Stores events under the store's guard and asks for their upload. */
class EventScheduler(val backends: Backends, val guard: EventStore, val uploads: (TransportTarget) -> Unit) {
    fun interface Backends {
        fun lookup(name: String): UploadBackend?
    }

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}

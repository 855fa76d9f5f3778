package app.transport

/** Where an event goes: the name of its upload backend. */
fun interface TransportTarget {
    fun backendName(): String
}

/** An event to upload. */
interface TransportEvent

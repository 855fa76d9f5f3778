package app.persistence

import app.media.GuardedTask
import app.transport.TransportEvent
import app.transport.TransportTarget

/** Stored events by target; tasks run under its lock. */
class EventStore {
    private val lock = Any()
    val events = mutableListOf<Pair<TransportTarget, TransportEvent>>()

    fun persist(target: TransportTarget, event: TransportEvent) {
        events += target to event
    }

    fun runGuarded(task: GuardedTask) = synchronized(lock) { task.run() }
}

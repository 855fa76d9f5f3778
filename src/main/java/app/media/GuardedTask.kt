package app.media

import app.scheduling.EventScheduler
import app.transport.TransportEvent
import app.transport.TransportTarget

/** Persists the event and schedules its upload; run under the store's guard. */
class GuardedTask(private val scheduler: EventScheduler, kind: Int, private val target: TransportTarget, private val event: TransportEvent) : Runnable {
    override fun run() {
        scheduler.guard.persist(target, event)
        scheduler.uploads(target)
    }
}

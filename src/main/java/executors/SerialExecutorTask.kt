package executors

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Queue drained one item at a time through [executor] by TaskRunner kind 10. */
class SerialExecutorTask(val executor: Executor) {
    val queue = ConcurrentLinkedQueue<Runnable>()
    val running = AtomicBoolean()
}

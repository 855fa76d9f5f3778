/*
 * Thread-safe queue of runnables, drained in FIFO order until it is empty.
 */
package channels

import java.util.concurrent.ConcurrentLinkedQueue

class ChannelHolder {
    val pending = ConcurrentLinkedQueue<Runnable>()

    fun processPending() {
        while (true) (pending.poll() ?: break).run()
    }
}

package app.dispatch

import work.WorkItem

/** Kind 29 runs a work item's work. */
class DeferredTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            29 -> (target as WorkItem).work.run()
        }
    }
}

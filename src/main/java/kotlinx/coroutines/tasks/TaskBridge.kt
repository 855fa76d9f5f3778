@file:JvmName("TaskBridge")

package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CompletableDeferred

/** Completes the deferred as the finished task did: failed, cancelled or with its result. */
fun completeFromTask(d: CompletableDeferred<Any?>, task: Task<Any?>) {
    val e = task.exception
    if (e != null) {
        d.completeExceptionally(e)
    } else if (task.isCanceled) {
        d.cancel()
    } else {
        d.complete(task.result)
    }
}

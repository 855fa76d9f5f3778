@file:JvmName("TaskBridge")

package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CompletableDeferred

/** Completes the deferred as the finished task did: failed, cancelled or with its result. */
fun completeFromTask(deferred: CompletableDeferred<Any?>, task: Task<Any?>) {
    val exception = task.exception
    if (exception != null) {
        deferred.completeExceptionally(exception)
    } else if (task.isCanceled) {
        deferred.cancel()
    } else {
        deferred.complete(task.result)
    }
}

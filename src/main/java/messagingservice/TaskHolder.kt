package messagingservice

import com.google.android.gms.tasks.TaskCompletionSource

/** A bind request waiting for its service; completed once the service took the intent. */
class TaskHolder {
    val completion = TaskCompletionSource<Void>()
}

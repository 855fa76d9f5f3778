package app.messaging

import android.os.Bundle
import app.executors.ModeExecutor
import app.webview.SwitchContinuation
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

/** Reads the service's reply to the delete request, as the RPC path does. */
class ResultContinuation(private val store: FirebaseMessaging.GmsRpc, kind: Int) : Continuation<Bundle, Task<Any?>> {
    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Bundle>): Task<Any?> = (task as Task<Any?>).continueWith(ModeExecutor(2), SwitchContinuation(store.rpcClient, 5))
}

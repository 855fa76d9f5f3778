/*
 * Continues a finished installation deletion by sending a delete request through the messaging RPC
 * client.
 */
package app.messaging

import android.os.Bundle
import app.rpc.RpcClient
import com.google.android.gms.cloudmessaging.Rpc
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.ExecutorService

/** Once the installation is deleted, sends the delete request to the messaging service. */
class ServiceContinuation(private val store: FirebaseMessaging.GmsRpc, service: ExecutorService, kind: Int) : Continuation<Void, Task<Bundle>> {
    override fun then(task: Task<Void>): Task<Bundle> {
        // Reading result rethrows the earlier task's failure, so no request is sent after a failed
        // deletion.
        task.result
        val client = store.rpcClient as RpcClient
        val request = Bundle()
        request.putString("delete", "1")
        // hasGmsCore is passed as true, so no gmsv entry is added.
        client.fillRequest(GmsMetadata.senderIdOf(client.app), request, true)
        return (client.rpc as Rpc).send(request)
    }
}

package app.rpc

import android.os.Bundle
import app.core.AppInstance
import com.google.android.gms.cloudmessaging.Rpc

/** Sends requests to the messaging service of Google Play services. */
class RpcClient(val app: AppInstance, val rpc: Rpc) {
    /** Adds the sender and app attributes every request carries. */
    fun fillRequest(senderId: String, extras: Bundle, hasGmsCore: Boolean) {
        extras.putString("scope", "*")
        extras.putString("sender", senderId)
        extras.putString("subtype", senderId)
        extras.putString("gmp_app_id", app.applicationId)
        if (!hasGmsCore) extras.putString("gmsv", "-1")
    }
}

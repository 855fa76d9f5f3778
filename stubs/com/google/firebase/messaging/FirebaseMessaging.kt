// Stand-in for Firebase Messaging (no Firebase here): the app's context (b), identity (a) and RPC
// holder (d); e(context) is the token store, f() the subtype, i(token, true) the token hand-off.
package com.google.firebase.messaging

import android.content.Context
import app.core.AppInstance

class FirebaseMessaging(@JvmField val b: Context, @JvmField val a: AppInstance, @JvmField val d: GmsRpc, private val onToken: (String?, Boolean) -> Unit) {
    /** The RPC side: device metadata, installations, the RPC client. */
    class GmsRpc(val metadata: Any, val installations: Any, val rpcClient: Any, private val gmsCore: Boolean) {
        fun hasGmsCore() = gmsCore
    }

    /** Stored tokens by subtype and sender, in the app's shared preferences. */
    class Store(context: Context) {
        private val prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)

        fun p(subtype: String, senderId: String) {
            prefs.edit().remove("$subtype|T|$senderId|*").commit()
        }
    }

    fun f(): String = "[DEFAULT]"

    fun i(token: String?, deleted: Boolean) = onToken(token, deleted)

    companion object {
        @JvmStatic
        fun e(context: Context) = Store(context)
    }
}

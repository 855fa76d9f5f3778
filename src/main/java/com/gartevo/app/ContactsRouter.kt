/*
 * Builds every handler once, when the router is constructed, and RoutingHandler looks calls up in
 * this fixed map, so no handler is created per call.
 */
package com.gartevo.app

import android.app.Activity
import blocking.BlockedNumbersHandler
import contacts.handlers.MethodCallHandler
import contacts.handlers.RoutingHandler
import contacts.launch.ContactsActivityHandler
import java.util.concurrent.Executors

/** The contacts channel's handlers by method name, all on one executor. */
class ContactsRouter(activity: Activity) : RoutingHandler() {
    /**
     * The four blocked-number handlers get the same context and executor and differ only in their
     * last integer; all three screen methods share one ContactsActivityHandler.
     */
    private val handlers: Map<String, MethodCallHandler> = Executors.newSingleThreadExecutor().let { executor ->
        val screens = ContactsActivityHandler(activity, executor)
        mapOf(
            "blockNumbers" to BlockedNumbersHandler(activity.applicationContext, executor, 0),
            "getBlockedNumbers" to BlockedNumbersHandler(activity.applicationContext, executor, 1),
            "isBlocked" to BlockedNumbersHandler(activity.applicationContext, executor, 2),
            "unblockNumbers" to BlockedNumbersHandler(activity.applicationContext, executor, 3),
            "openContact" to screens,
            "editContact" to screens,
            "insertContact" to screens,
        )
    }

    /**
     * Returns the same map instance each time.
     */
    override fun getHandlers() = handlers
}

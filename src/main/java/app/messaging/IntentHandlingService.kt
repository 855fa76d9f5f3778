package app.messaging

import android.content.Intent

/** Handles an intent delivered to a messaging service. */
fun interface IntentHandlingService {
    fun handleIntent(intent: Intent)
}

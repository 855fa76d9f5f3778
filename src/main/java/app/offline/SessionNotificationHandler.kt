/*
 * Answers channel calls by starting or stopping a session notification, and separately builds the
 * offline database's open helper from the stored context. For each call, the handler validates the
 * arguments, delegates to SessionNotifications, and then answers the result.
 */
package app.offline

import app.channel.ChannelCall
import app.channel.ChannelCallHandler
import app.channel.ChannelResult
import app.storage.DatabaseFactory
import app.storage.DatabaseSettings
import android.database.sqlite.SQLiteOpenHelper
import android.content.Context
import com.stripe.offlinemode.storage.OfflineDatabase
import org.slf4j.helpers.SessionNotifications

/**
 * Handles the "show" and "end" calls that start and stop the session notification,
 * and opens the offline database for the given settings.
 */
class SessionNotificationHandler(
    val context: Context,
) : ChannelCallHandler, DatabaseFactory {
    override fun openDatabase(settings: DatabaseSettings): SQLiteOpenHelper =
        OfflineDatabase.createOpenHelper(context, settings)

    override fun onMethodCall(
        call: ChannelCall,
        result: ChannelResult,
    ) {
        // Unknown method names fall through to notImplemented, so every branch answers the result
        // once.
        when (call.method) {
            "show" -> {
                // Accepting any Number means an int or a long both arrive as a Long.
                val startedAtMs = call.argument<Number>("startedAtMs")?.toLong()
                val title = call.argument<String>("title")
                // A whitespace-only title counts as missing. Subtitle, entryId and organizationId
                // may stay null.
                if (startedAtMs == null || title.isNullOrBlank()) {
                    result.error("bad_args", "startedAtMs and title are required", null)
                    // Returning here keeps success from also being sent on the same result.
                    return
                }
                SessionNotifications.show(
                    context,
                    startedAtMs,
                    title,
                    call.argument<String>("subtitle"),
                    call.argument<String>("entryId"),
                    call.argument<String>("organizationId"),
                )
                result.success(null)
            }
            "end" -> {
                // Reports success without checking that a notification was shown.
                SessionNotifications.end(context)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}

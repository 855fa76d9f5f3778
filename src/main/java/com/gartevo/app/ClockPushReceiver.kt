package com.gartevo.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.time.Instant
import org.slf4j.helpers.SessionNotifications

/**
 * Handles a time-clock push. The push is applied only when it is newer than the
 * last one seen and belongs to the tracked organization. It then either refreshes
 * the clock notification or clears it.
 */
class ClockPushReceiver : BroadcastReceiver() {
    /**
     * Only pushes whose "type" extra is "time_clock_updated" are handled; a missing extra or
     * another type is ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras ?: return
        if (bundle.getString("type") != "time_clock_updated") return

        // Every extra is turned into a String, so the checks below compare text; an extra stored
        // as null stays null.
        val data = LinkedHashMap<String, String?>()
        for (key in bundle.keySet()) {
            data[key] = bundle.get(key)?.toString()
        }

        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences("clock_activity", Context.MODE_PRIVATE)

        // Freshness guard: never apply mutation state older than one we have.
        val changedAtMs = data["changedAt"]
            ?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: return
        // A push with a changedAt equal to or older than the stored one is dropped. The
        // Long.MIN_VALUE default lets the first parseable push through.
        if (changedAtMs <= prefs.getLong("lastChangedAtMs", Long.MIN_VALUE)) return
        // Stored before the entry and organization checks, so a push for another organization
        // still advances the freshness mark.
        prefs.edit().putLong("lastChangedAtMs", changedAtMs).apply()

        val trackedEntryId = prefs.getString("entryId", null) ?: return
        // Push for another org — never act on it.
        if (data["organizationId"] != prefs.getString("organizationId", null)) return

        val runningEntryId = data["runningEntryId"]?.takeIf { it.isNotBlank() }
        val runningStartedAtMs = data["runningStartedAt"]
            ?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

        // Same entry still running: show it again with its start time.
        // Another entry or none running: clear the tracked one.
        when {
            runningEntryId == trackedEntryId && runningStartedAtMs != null -> {
                val title = prefs.getString("title", null) ?: "Clocked in"
                SessionNotifications.show(
                    appContext,
                    runningStartedAtMs,
                    title,
                    prefs.getString("subtitle", null),
                    trackedEntryId,
                    prefs.getString("organizationId", null),
                )
            }
            // If the tracked entry is running but runningStartedAt is missing or unparseable,
            // neither branch matches and the notification is left as is.
            runningEntryId != trackedEntryId -> SessionNotifications.end(appContext)
        }
    }
}

/*
 * Manages one ongoing, low-importance notification whose chronometer counts up from the session
 * start. show first stores the session's four fields in the "clock_activity" preferences and then
 * posts the notification under a fixed id. end cancels that id and removes the same four keys.
 * Because the id never changes, a second show replaces the earlier notification instead of adding
 * another one.
 */
package org.slf4j.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * The ongoing clock-in notification, and the tracked session that ClockPushReceiver reads from the
 * "clock_activity" preferences.
 */
object SessionNotifications {
    private const val CHANNEL_ID = "clock_activity"
    /**
     * show and end have to share this id, otherwise end would cancel something other than what
     * show posted.
     */
    private const val NOTIFICATION_ID = 1

    fun show(
        context: Context,
        startedAtMs: Long,
        title: String,
        subtitle: String?,
        entryId: String?,
        organizationId: String?,
    ) {
        // apply writes in the background. Passing a null value to putString, such as a null
        // entryId or subtitle, removes that key instead of storing a value.
        context.getSharedPreferences("clock_activity", Context.MODE_PRIVATE).edit()
            .putString("entryId", entryId)
            .putString("organizationId", organizationId)
            .putString("title", title)
            .putString("subtitle", subtitle)
            .apply()
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Runs on every show. When the channel already exists with these values, creating it again
        // has no effect.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Clock", NotificationManager.IMPORTANCE_LOW),
        )
        // setWhen together with setUsesChronometer makes the notification show time elapsed since
        // startedAtMs instead of a fixed clock time.
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setOngoing(true)
            .setWhen(startedAtMs)
            .setUsesChronometer(true)
            .setShowWhen(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun end(context: Context) {
        context.getSystemService(NotificationManager::class.java)!!.cancel(NOTIFICATION_ID)
        context.getSharedPreferences("clock_activity", Context.MODE_PRIVATE).edit()
            .remove("entryId")
            .remove("organizationId")
            .remove("title")
            .remove("subtitle")
            .apply()
    }
}

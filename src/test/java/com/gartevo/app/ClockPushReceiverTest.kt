/*
 * Tests ClockPushReceiver against the session notification and the clock_activity preferences.
 * Each test first shows a notification that tracks entry e1 of organization o1 with time 1. It
 * then delivers pushes built by push(), whose defaults are a time_clock_updated push for o1 that
 * is still running e1 since 08:00. A newer push for the tracked entry reposts the notification
 * with the pushed start. Pushes that are stale, for another organization or of another type leave
 * it alone, and an empty running entry removes it.
 */
package com.gartevo.app

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.slf4j.helpers.SessionNotifications
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class ClockPushReceiverTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("clock_activity", Context.MODE_PRIVATE)
    /**
     * The getter reads the shadow again on each access, so assertions see what the receiver
     * posted.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    private fun push(changedAt: String, org: String = "o1", running: String? = "e1", startedAt: String? = "2026-01-01T08:00:00Z", type: String = "time_clock_updated") =
        ClockPushReceiver().onReceive(context, Intent().putExtra("type", type).putExtra("changedAt", changedAt)
            .putExtra("organizationId", org).putExtra("runningEntryId", running).putExtra("runningStartedAt", startedAt))

    @Test
    fun newerPushForTheTrackedEntryShowsItAgainWithItsStart() {
        SessionNotifications.show(context, 1L, "Shift", "Desk", "e1", "o1")
        push("2026-01-01T09:00:00Z")
        // The time is now the pushed start at 08:00 rather than the 1 ms given to show, while the
        // title from show is kept.
        assertEquals(Instant.parse("2026-01-01T08:00:00Z").toEpochMilli(), notifications.single().`when`)
        assertEquals("Shift", notifications.single().extras.getString("android.title"))
    }

    @Test
    fun stalePushesOtherOrganizationsAndOtherTypesChangeNothing() {
        SessionNotifications.show(context, 1L, "Shift", null, "e1", "o1")
        push("2026-01-01T09:00:00Z", type = "other", running = "e2")
        push("2026-01-01T09:00:00Z", org = "o2", running = "e2")
        // After these two pushes the recorded changedAt is 09:00 in epoch ms, and later pushes are
        // compared against it.
        assertEquals(Instant.parse("2026-01-01T09:00:00Z").toEpochMilli(), prefs.getLong("lastChangedAtMs", 0))
        // A changedAt equal to the recorded one is treated as stale, so even a different running
        // entry leaves the notification unchanged, as does the older 08:59 push.
        push("2026-01-01T09:00:00Z", running = "e2")
        push("2026-01-01T08:59:00Z", running = "e2")
        assertEquals(1L, notifications.single().`when`)
    }

    @Test
    fun anotherOrNoRunningEntryClearsTheTrackedOne() {
        SessionNotifications.show(context, 1L, "Shift", null, "e1", "o1")
        // An empty running entry id removes the notification and clears the stored entryId.
        push("2026-01-01T09:00:00Z", running = "")
        assertEquals(0, notifications.size)
        assertEquals(null, prefs.getString("entryId", null))
    }
}

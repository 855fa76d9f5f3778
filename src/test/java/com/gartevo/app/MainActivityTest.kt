/*
 * Tests MainActivity's clock-activity and battery channels. This send() reads the reply right
 * after sending, without idling any looper, so it gets an answer only from handlers that reply
 * synchronously. The clock test checks four things: show posts a notification timed at startedAtMs
 * and stores entryId, a blank title gives bad_args, end removes both, and an unknown method gets
 * null. The battery test reads the status from PowerManager and checks that the request opens the
 * settings screen for this package. With checkActivities on, the request instead fails with
 * BATTERY_FAILED.
 */
package com.gartevo.app

import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import channel.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun send(channel: String, method: String, args: Any? = null): Any? {
        var reply: Any? = "no reply"
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send(channel, MethodCall(method, args)) { reply = it }
        // Returns the sentinel if the handler did not reply before send() returned.
        return reply
    }

    @Test
    fun clockActivityShowsAndEndsTheNotification() {
        val manager = activity.getSystemService(NotificationManager::class.java)
        val args = mapOf("startedAtMs" to 1000, "title" to "Clocked in", "entryId" to "e1", "organizationId" to "o1")
        assertEquals(listOf(null), send("com.bothq.app/clock_activity", "show", args))
        val posted = shadowOf(manager).allNotifications.single()
        // The notification's time is the startedAtMs argument, widened to Long.
        assertEquals(1000L, posted.`when`)
        val prefs = activity.getSharedPreferences("clock_activity", Context.MODE_PRIVATE)
        assertEquals("e1", prefs.getString("entryId", null))

        // A title that is only whitespace is rejected with error code bad_args.
        assertEquals("bad_args", (send("com.bothq.app/clock_activity", "show", mapOf("startedAtMs" to 1, "title" to " ")) as List<*>)[0])
        assertEquals(listOf(null), send("com.bothq.app/clock_activity", "end"))
        assertEquals(0, shadowOf(manager).allNotifications.size)
        assertNull(prefs.getString("entryId", null))
        // A null reply means the handler called notImplemented.
        assertNull(send("com.bothq.app/clock_activity", "other"))
    }

    @Test
    fun batteryChannelAnswersAndOpensTheRequest() {
        val power = activity.getSystemService(PowerManager::class.java)
        // The shadow reports this package as exempt, and the handler replies with that value.
        shadowOf(power).setIgnoringBatteryOptimizations(activity.packageName, true)
        assertEquals(listOf(true), send("com.gartevo.app/battery", "isIgnoringBatteryOptimizations"))

        assertEquals(listOf(null), send("com.gartevo.app/battery", "requestIgnoreBatteryOptimizations"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        assertEquals("package:${activity.packageName}", started.dataString)
        // From here on, Robolectric makes startActivity throw when no activity resolves the
        // intent, and the handler turns that into BATTERY_FAILED.
        shadowOf(activity.application).checkActivities(true)
        assertEquals("BATTERY_FAILED", (send("com.gartevo.app/battery", "requestIgnoreBatteryOptimizations") as List<*>)[0])
        assertNull(send("com.gartevo.app/battery", "other"))
    }
}

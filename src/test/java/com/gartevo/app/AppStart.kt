package com.gartevo.app

import android.os.Looper
import channel.MethodCall
import com.android.providers.blockednumber.BlockedNumberProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The start command: launches MainActivity under Robolectric, then plays the Dart side. Each line of
 * standard input is "channel method [JSON arguments]"; each reply is printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        // Registers a provider at com.android.blockednumber, so the blocked-number methods have
        // one to talk to.
        Robolectric.setupContentProvider(BlockedNumberProvider::class.java, "com.android.blockednumber")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
        System.`in`.bufferedReader().forEachLine { line ->
            val parts = line.trim().split(Regex("\\s+"), limit = 3)
            // Blank lines and one-word lines are skipped.
            if (parts.size < 2) return@forEachLine
            val args = parts.getOrNull(2)?.let { plain(JSONObject(it)) }
            // This flag is set only by the reply callback and ends the wait loop below.
            var replied = false
            messenger.send(parts[0], MethodCall(parts[1], args)) { reply ->
                replied = true
                println(
                    when {
                        reply == null -> "not implemented"
                        (reply as List<*>).size == 1 -> "success: ${reply[0]}"
                        else -> "error: ${reply[0]}: ${reply[1]}"
                    },
                )
            }
            // Handlers that work on an executor reply on the main looper: run it until the reply comes.
            val deadline = System.currentTimeMillis() + 10_000
            // If no reply arrives within 10 seconds, nothing is printed for that line and the next
            // one is read.
            while (!replied && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }
    }

    /**
     * Converts recursively, so nested objects and arrays become Maps and Lists too;
     * JSONObject.NULL becomes Kotlin null.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            // Exits with 0 only when run() passed; any failure exits with 1.
            exitProcess(if (JUnitCore.runClasses(AppStart::class.java).wasSuccessful()) 0 else 1)
        }
    }
}

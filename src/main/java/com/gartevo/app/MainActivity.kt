/*
 * Registers three method channels on the engine's binary messenger. Clock-activity calls go to
 * SessionNotificationHandler, battery calls are answered inline, and contacts calls go to
 * ContactsRouter's handle. The battery handler checks the SDK level before using any system
 * service. Below Android M it answers without them, and it reports any unknown method name back to
 * Dart as not implemented.
 */
package com.gartevo.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import channel.MethodChannel
import app.offline.SessionNotificationHandler
import embedding.FlutterActivityBase
import io.flutter.embedding.engine.FlutterEngine

/**
 * Sets up the clock-activity method channel and the battery-optimization
 * method channel, and the contacts channel.
 */
class MainActivity : FlutterActivityBase() {
    /**
     * The Dart side must use this channel name for the two battery methods; any other method name
     * on it gets notImplemented.
     */
    private val batteryChannel = "com.gartevo.app/battery"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Base setup runs before any channel is registered here.
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, "com.bothq.app/clock_activity")
            .setMethodCallHandler(SessionNotificationHandler(applicationContext))
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, batteryChannel)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    // Returns true only when Android Doze is exempting the
                    // app (no battery optimization). On Android < M the opt-out
                    // API doesn't exist — treat as unrestricted (true).
                    "isIgnoringBatteryOptimizations" -> {
                        val ok = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // PowerManager is fetched only at API 23 and up, where
                            // isIgnoringBatteryOptimizations exists.
                            val pm = getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
                            pm.isIgnoringBatteryOptimizations(packageName)
                        } else {
                            true
                        }
                        result.success(ok)
                    }
                    // Opens the system dialog asking to exempt the app from
                    // battery optimizations.
                    "requestIgnoreBatteryOptimizations" -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Any exception from startActivity is caught and sent to Dart as error
                            // code BATTERY_FAILED, so the call still completes with exactly one
                            // result.
                            try {
                                // The package: URI names this app, so the dialog targets it.
                                val intent = Intent(
                                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                    Uri.parse("package:$packageName"),
                                )
                                startActivity(intent)
                                // Success means the dialog was launched, not that the user granted
                                // the exemption; to learn the outcome, callers must query
                                // isIgnoringBatteryOptimizations again.
                                result.success(null)
                            } catch (e: Exception) {
                                result.error("BATTERY_FAILED", "Could not open battery settings", null)
                            }
                        } else {
                            // Below M there is nothing to request, so the call completes with null
                            // just like a successful launch.
                            result.success(null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        // The router is bound to this activity, and its handle method receives every call on the
        // contacts channel.
        MethodChannel(messenger, "com.gartevo.app/contacts").setMethodCallHandler(ContactsRouter(this)::handle)
    }
}

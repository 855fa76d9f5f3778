package app.messaging

import android.content.Context
import android.content.pm.PackageManager
import app.core.AppInstance

/** What is known about Google Play services on this device. */
class GmsMetadata(private val context: Context) {
    /** The version code of Google Play services, or -1 when it is not installed. */
    fun gmsVersionCode(): Int = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo("com.google.android.gms", 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }

    companion object {
        /** The sender id, else the project number inside the app id. */
        @JvmStatic
        fun senderIdOf(app: AppInstance): String = app.gcmSenderId ?: app.applicationId.split(":")[1]
    }
}

/*
 * Small shared helpers. Two of them put Data columns onto a ContentProviderOperation builder. One
 * finds the system emoji font provider and turns it into an EmojiFontConfig. One creates a
 * single-thread executor.
 */
package org.slf4j.helpers

import android.content.ContentProviderOperation
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.ContactsContract.Data
import androidx.core.provider.FontRequest
import app.emoji.EmojiFontConfig
import emoji.EmojiFontRequester
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppHelpers {
    /** Writes a (type constant, custom label) pair to TYPE (data2) and LABEL (data3). */
    fun putTypeAndLabel(builder: ContentProviderOperation.Builder, typeAndLabel: Pair<Int, String?>) {
        builder.withValue(Data.DATA2, typeAndLabel.first)
        builder.withValue(Data.DATA3, typeAndLabel.second)
    }

    fun putIsPrimary(builder: ContentProviderOperation.Builder, isPrimary: Boolean) {
        builder.withValue(Data.IS_PRIMARY, if (isPrimary) 1 else 0)
    }

    /** The emoji font config of the system's emoji font provider, or null when none is installed. */
    @JvmStatic
    fun emojiFontConfig(context: Context): EmojiFontConfig? {
        val manager = context.packageManager
        // Finds every content provider that answers the emoji font load action and keeps the first
        // one whose app has FLAG_SYSTEM. A provider without that flag is never chosen, and if no
        // system provider exists the method returns null.
        val provider = manager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .map { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 } ?: return null
        // The signatures array can be null, so orEmpty turns it into an empty list instead of
        // failing.
        @Suppress("DEPRECATION")
        val signatures = manager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty().map { it.toByteArray() }
        // FontRequest expects a list of certificate sets, so one set holding all of the provider
        // package's signatures is wrapped in a list.
        val request = FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", listOf(signatures))
        return EmojiFontConfig(EmojiFontRequester(context, request))
    }

    /** A new executor for background work. */
    @JvmStatic
    fun newExecutor(): ExecutorService = Executors.newSingleThreadExecutor()
}

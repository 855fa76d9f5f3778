/*
 * load stores the loader callback and queues a TaskRunner on the executor, both under one lock.
 * fetchFont returns the provider's first font or throws.
 */
package emoji

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat
import app.dispatch.TaskRunner
import java.util.concurrent.Executor

/** Loads the emoji font's metadata from a font provider; TaskRunner kind 13 does the loading. */
class EmojiFontRequester(val context: Context, private val request: FontRequest) {
    val lock = Any()
    var callback: EmojiCompat.MetadataRepoLoaderCallback? = null
    /**
     * Must be assigned before load, or the lateinit access throws.
     */
    lateinit var executor: Executor

    fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        synchronized(lock) {
            // cleanUp takes the same lock, so it cannot run between storing the callback and
            // queuing the task.
            callback = loaderCallback
            executor.execute(TaskRunner(this, 13))
        }
    }

    fun fetchFont(): FontsContractCompat.FontInfo {
        val result = FontsContractCompat.fetchFonts(context, null, request)
        if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (${result.statusCode})")
        }
        // A STATUS_OK result with an empty font list still throws.
        return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }

    fun cleanUp() {
        synchronized(lock) { callback = null }
    }
}

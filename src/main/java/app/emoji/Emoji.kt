package app.emoji

import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import emoji.EmojiFontRequester
import java.util.concurrent.ThreadPoolExecutor

/** The emoji font config: the loader that fetches the font's metadata. */
class EmojiFontConfig(val loader: EmojiFontRequester)

/** Hands the load's outcome to the callback, then shuts the loading executor down. */
class ExecutorLoadCallback(private val callback: EmojiCompat.MetadataRepoLoaderCallback, private val executor: ThreadPoolExecutor) : EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        try {
            callback.onLoaded(metadataRepo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}

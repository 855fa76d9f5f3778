/*
 * Tests EmojiFontRequester against a fake font provider, plus one TaskRunner case that must never
 * reach it. The provider is registered under the authority named in the FontRequest, and its
 * package is installed with a matching signature, so the requester's lookup finds it. The fake
 * answers every query with one row carrying a configurable result code and serves an optional
 * file. Swapping in a same-thread executor makes load() finish before it returns, so each test can
 * read the loaded or failed field straight away.
 */
package app.dispatch

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.provider.FontRequest
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import emoji.EmojiFontRequester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class TaskRunnerEmojiTest {
    /**
     * Fake provider: code sets the result_code column, queries counts query calls for the
     * no-listener test, and file is what openFile serves.
     */
    class Fonts : ContentProvider() {
        var code = 0
        var queries = 0
        var file: File? = null

        /**
         * Returns a one-row cursor; the success test leaves code at 0, and any other value makes
         * the requester fail.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "result_code")).apply { queries++; addRow(arrayOf(1, code)) }

        /**
         * With no file set, this defers to the base ContentProvider, which offers no files; the
         * unreadable-file test relies on that.
         */
        override fun openFile(uri: Uri, mode: String) =
            file?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) } ?: super.openFile(uri, mode)

        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * The authority matches the FontRequest's provider authority, so the requester's query lands
     * on this instance.
     */
    private val fonts = Robolectric.setupContentProvider(Fonts::class.java, "fonts.test")
    /**
     * The certificate list holds the single byte array that init installs as the package
     * signature, so the signature check passes.
     */
    private val requester = EmojiFontRequester(ctx, FontRequest("fonts.test", "fonts.pkg", "emoji", listOf(listOf(byteArrayOf(7)))))
    private var loaded: MetadataRepo? = null
    private var failed: Throwable? = null

    init {
        val provider = ProviderInfo().apply { authority = "fonts.test"; packageName = "fonts.pkg" }
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = "fonts.pkg"
            signatures = arrayOf(Signature(byteArrayOf(7)))
            providers = arrayOf(provider)
        })
        // Runs load work on the calling thread, so loaded or failed is set by the time load()
        // returns.
        requester.executor = Executor(Runnable::run)
    }

    /**
     * Records whichever outcome the requester reports; each test expects exactly one to be set.
     */
    private fun load() = requester.load(object : EmojiCompat.MetadataRepoLoaderCallback() {
        override fun onLoaded(repo: MetadataRepo) { loaded = repo }
        override fun onFailed(t: Throwable?) { failed = t }
    })

    @Test
    fun loadsMetadataFromProvidedFont() {
        // Writes exactly 68 bytes (12 + 16 + 28 + 12): big-endian except the last 12, which are
        // written after switching to little-endian.
        fonts.file = File(ctx.cacheDir, "emoji.ttf").apply {
            writeBytes(ByteBuffer.allocate(68).apply {
                putInt(0x00010000).putShort(1).put(ByteArray(6))
                putInt(0x6D657461).putInt(0).putInt(28).putInt(40)
                put(ByteArray(12)).putInt(1).putInt(0x456D6A69).putInt(28).putInt(12)
                order(ByteOrder.LITTLE_ENDIAN).putInt(8).putShort(4).putShort(4).putInt(4)
            }.array())
        }
        load()
        assertNull(failed)
        // The metadata in the file has no emoji entries, so the repo loads but its char array is
        // empty.
        assertEquals(0, loaded!!.emojiCharArray.size)
        // The requester drops its callback once loading ends.
        assertNull(requester.callback)
    }

    @Test
    fun nonZeroResultCodeFails() {
        // A result code of 1 produces a failure whose message ends with that code in parentheses.
        fonts.code = 1
        load()
        assertEquals("fetchFonts result is not OK. (1)", failed!!.message)
        assertNull(requester.callback)
    }

    @Test
    fun unreadableFileFails() {
        // file stays null, so opening the font fails.
        load()
        assertEquals("Unable to open file.", failed!!.message)
    }

    @Test
    fun noListenerFetchesNothing() {
        // Kind 13 with no listener attached must return before any provider query.
        TaskRunner(requester, 13).run()
        assertEquals(0, fonts.queries)
    }
}

/*
 * Tests ResultWrapper, whose integer kind selects the operation. Kind 23 encodes a CaptionCue into
 * a Bundle, kind 22 decodes one, and kind 24 reads a chunk duration. Other kinds cover the shared
 * channel holder, message handlers, replies and several small callbacks. The caption tests pass
 * each Bundle through a real Parcel, so every encoded value must be parcelable and every span must
 * rebuild from parcelled data.
 */
package app.webview

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcel
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.webkit.WebViewClient
import android.widget.EditText
import androidx.core.view.WindowInsetsCompat
import androidx.media3.extractor.text.CuesWithTiming
import app.channel.ChannelHolder
import app.image.*
import app.registry.Registrar
import app.registry.RegistryKey
import com.google.android.gms.tasks.Tasks
import com.google.common.collect.ImmutableList
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CyclicBarrier
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ResultWrapperTest {
    /**
     * Writing and reading through a Parcel forces real serialization instead of passing the same
     * Bundle objects along. The parcel is recycled only after readBundle has produced its copy.
     */
    private fun parcelled(b: Bundle): Bundle {
        val p = Parcel.obtain()
        p.writeBundle(b)
        p.setDataPosition(0)
        return p.readBundle(javaClass.classLoader)!!.also { p.recycle() }
    }

    /**
     * Encodes with kind 23, parcels the result, then decodes with kind 22.
     */
    private fun roundTrip(cue: CaptionCue) = ResultWrapper(22).apply(parcelled(ResultWrapper(23).apply(cue) as Bundle)) as CaptionCue

    @Test
    fun textCueSurvivesBundleAndParcel() {
        val text = SpannableString("ruby emph tate voice")
        // One span of each custom type, each later checked for range, flags and fields.
        text.setSpan(AnnotationSpan("r", 1), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(StyleSpan(2, 3, 4), 5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        text.setSpan(MarkerSpan(), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(FontFamilySpan("narrator"), 15, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val b = CaptionCueBuilder().apply {
            this.text = text; textAlignment = Layout.Alignment.ALIGN_CENTER; line = 0.5f; lineType = 1; lineAnchor = 2
            position = 0.25f; positionAnchor = 1; textSize = 0.1f; textSizeType = 2; size = 0.8f; bitmapHeight = 0.3f
            windowColor = 0x11223344; windowColorSet = true; verticalType = 1; shearDegrees = 5f; zIndex = 7
        }
        val cue = roundTrip(b.build())
        val out = cue.text as Spanned
        assertEquals("ruby emph tate voice", out.toString())
        val ruby = out.getSpans(0, out.length, AnnotationSpan::class.java).single()
        // Start, end and flags are compared, so the encoding must keep SPAN_EXCLUSIVE_EXCLUSIVE
        // along with the text and position.
        assertEquals(listOf("r", 1, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE), listOf(ruby.text, ruby.position, out.getSpanStart(ruby), out.getSpanEnd(ruby), out.getSpanFlags(ruby)))
        val emph = out.getSpans(0, out.length, StyleSpan::class.java).single()
        assertEquals(listOf(2, 3, 4, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE), listOf(emph.markShape, emph.markFill, emph.position, out.getSpanStart(emph), out.getSpanFlags(emph)))
        assertEquals(10, out.getSpanStart(out.getSpans(0, out.length, MarkerSpan::class.java).single()))
        assertEquals("narrator", out.getSpans(0, out.length, FontFamilySpan::class.java).single().name)
        // Fields never set, multiRowAlignment and bitmap, must stay null after the round trip.
        assertEquals(listOf(Layout.Alignment.ALIGN_CENTER, null, 0.5f, 1, 2, 0.25f, 1, 0.1f, 2, 0.8f, 0.3f, 0x11223344, true, 1, 5f, 7, null),
            with(cue) { listOf(textAlignment, multiRowAlignment, line, lineType, lineAnchor, position, positionAnchor, textSize, textSizeType, size, bitmapHeight, windowColor, windowColorSet, verticalType, shearDegrees, zIndex, bitmap) })
    }

    @Test
    fun bitmapCueTravelsAsPngBytes() {
        // The bitmap is encoded as bytes under KEY_BITMAP_BYTES.
        val bundle = ResultWrapper(23).apply(CaptionCueBuilder().apply { bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888) }.build()) as Bundle
        assertTrue(bundle.getByteArray(CaptionCue.KEY_BITMAP_BYTES)!!.isNotEmpty())
        val cue = ResultWrapper(22).apply(parcelled(bundle)) as CaptionCue
        assertNotNull(cue.bitmap)
        // A bitmap cue comes back without text.
        assertNull(cue.text)
    }

    @Test
    fun decodingAppliesPairsFlagsAndParcelledBitmap() {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val cue = ResultWrapper(22).apply(Bundle().apply {
            // Both a parcelable bitmap and bitmap bytes are present. The parcelable one is used as
            // the very same object, and the text is dropped.
            putCharSequence(CaptionCue.KEY_TEXT, "t"); putParcelable(CaptionCue.KEY_BITMAP_PARCELABLE, bitmap)
            putByteArray(CaptionCue.KEY_BITMAP_BYTES, byteArrayOf(1)); putFloat(CaptionCue.KEY_LINE, 3f)
            putInt(CaptionCue.KEY_TEXT_SIZE_TYPE, 1); putInt(CaptionCue.KEY_WINDOW_COLOR, 5)
        }) as CaptionCue
        assertSame(bitmap, cue.bitmap)
        assertNull(cue.text)
        // Values whose paired key is missing are ignored. A line without a line type, and a text
        // size type without a size, stay at the unset values -Float.MAX_VALUE and Int.MIN_VALUE.
        // Window color 5 is kept but not marked as set.
        assertEquals(listOf(-Float.MAX_VALUE, Int.MIN_VALUE, -Float.MAX_VALUE, Int.MIN_VALUE, 5, false),
            listOf(cue.line, cue.lineType, cue.textSize, cue.textSizeType, cue.windowColor, cue.windowColorSet))
        val flagged = ResultWrapper(22).apply(Bundle().apply { putInt(CaptionCue.KEY_WINDOW_COLOR, 5); putBoolean(CaptionCue.KEY_WINDOW_COLOR_SET, true) }) as CaptionCue
        assertTrue(flagged.windowColorSet)
        // The set flag alone, without a window color, leaves windowColorSet false.
        assertFalse((ResultWrapper(22).apply(Bundle().apply { putBoolean(CaptionCue.KEY_WINDOW_COLOR_SET, true) }) as CaptionCue).windowColorSet)
    }

    @Test
    fun chunkDurationAndZIndex() {
        // A duration of Long.MIN_VALUE + 1 comes back as 0, while 9 passes through unchanged.
        assertEquals(0L, ResultWrapper(24).apply(CuesWithTiming(ImmutableList.of(), 0, Long.MIN_VALUE + 1)))
        assertEquals(9L, ResultWrapper(24).apply(CuesWithTiming(ImmutableList.of(), 0, 9)))
        assertEquals(4, ResultWrapper(0).apply(CaptionCueBuilder().apply { zIndex = 4 }.build()))
        // Kind 0 expects a CaptionCue, so a Bundle fails the cast.
        assertThrows(ClassCastException::class.java) { ResultWrapper(0).apply(Bundle()) }
    }

    @Test
    fun createSharesOneHolderAcrossBindings() {
        val registrar = object : Registrar {
            override fun <T> getAll(key: RegistryKey<T>) = emptySet<T>()
        }
        // Clearing the shared holder makes the next create build it.
        ChannelHolder.instance = null
        // Each create returns a new object, yet all of them share ChannelHolder.instance.
        assertNotSame(ResultWrapper(0).create(registrar), ResultWrapper(0).create(registrar))
        val holder = ChannelHolder.instance!!
        ResultWrapper(0).create(registrar)
        assertSame(holder, ChannelHolder.instance)
        ChannelHolder.instance = null
        val seen = arrayOfNulls<ChannelHolder>(2)
        val barrier = CyclicBarrier(2)
        (0..1).map { i -> thread { barrier.await(); ResultWrapper(0).create(registrar); seen[i] = ChannelHolder.instance } }.forEach { it.join() }
        assertSame(seen[0], seen[1])
        assertNotNull(seen[0])
    }

    @Test
    fun messageHandlersReplyOnce() {
        val replies = mutableListOf<Any?>()
        val client = FlutterWebViewClient()
        // Kind 13 applies the boolean to the given FlutterWebViewClient and replies with a
        // one-element list holding null.
        ResultWrapper(13).onMessage(listOf(client, true), replies::add)
        assertTrue(client.returnValueForShouldOverrideUrlLoading)
        // A plain WebViewClient is rejected with a three-element error reply led by the
        // exception's simple class name.
        ResultWrapper(13).onMessage(listOf(WebViewClient(), true), replies::add)
        ResultWrapper(0).onMessage(listOf("example.com"), replies::add)
        assertEquals(listOf(null), replies[0])
        assertEquals("IllegalStateException", (replies[1] as List<*>)[0])
        assertEquals(3, (replies[1] as List<*>).size)
        // Kind 0 replies to the host string with a single Boolean.
        assertTrue((replies[2] as List<*>).single() is Boolean)
    }

    @Test
    fun clientCallbackReplyChecksErrorList() {
        for (kind in 0..12) {
            // Kinds 0 to 12 accept a one-element success list, a three-element error list and null
            // without throwing.
            ResultWrapper(kind).reply(listOf(null))
            ResultWrapper(kind).reply(listOf("code", "message", null))
            ResultWrapper(kind).reply(null)
            // The first element of an error list is cast to String, so an Int code throws.
            assertThrows(ClassCastException::class.java) { ResultWrapper(kind).reply(listOf(1, "m", null)) }
        }
    }

    @Test
    fun remainingMembers() {
        val insets = WindowInsetsCompat.CONSUMED
        // The insets are returned as the same object.
        assertSame(insets, ResultWrapper(0).onApplyInsets(null, insets))
        val features = ResultWrapper(0).createFeatures()
        assertEquals(1, features.size)
        // createFeatures builds a new one-element list on each call.
        assertNotSame(features, ResultWrapper(0).createFeatures())
        assertTrue(ResultWrapper(0).onRelease(org.webrtc.EglThread()))
        // With a null task result, kind 18 returns 403 and kind 1 returns -1.
        assertEquals(403, ResultWrapper(18).then(Tasks.forResult(null)))
        assertEquals(-1, ResultWrapper(1).then(Tasks.forResult(null)))
        // Kind 28 casts its argument, so a String fails.
        assertThrows(ClassCastException::class.java) { ResultWrapper(28).invoke("x") }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = EditText(activity)
        activity.setContentView(view)
        assertFalse(ResultWrapper(0).a(EditText(activity)))
        view.requestFocus()
        assertTrue(ResultWrapper(0).a(view))
        assertThrows(NullPointerException::class.java) { ResultWrapper(0).a(null) }
    }
}

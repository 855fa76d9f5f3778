/*
 * Checks ImageUtils under Robolectric: JPEG decoding with subsampling and Exif rotation, span
 * replacement in a SpannableStringBuilder, the two discard failure messages, TypeInfo building,
 * and the writeShort extension on a chunked WriteBuffer. The JPEG cases build their input with the
 * jpeg helper and compare only the decoded width and height. Each of those assertions therefore
 * fixes the final dimensions after both size reduction and rotation.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.media3.common.Format
import androidx.media3.common.ParserException
import app.image.ImageUtils.Companion.writeShort
import io.ktor.utils.io.core.InsufficientSpaceException
import java.io.ByteArrayOutputStream
import java.io.EOFException
import kotlin.reflect.typeOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import packet.WriteBuffer
import reflect.TypeInfo

/**
 * NATIVE graphics mode makes Bitmap.compress and decoding work on real image bytes, which the
 * decode test relies on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageUtilsTest {
    /**
     * Compresses a blank 40x20 bitmap. When an orientation is given, it splices in an APP1 Exif
     * segment with one orientation entry after the first two bytes, so the segment directly
     * follows the JPEG start marker.
     */
    private fun jpeg(withOrientation: Int?): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        val plain = out.toByteArray()
        if (withOrientation == null) return plain
        val app1 = byteArrayOf(-1, -31, 0, 34) + "Exif".toByteArray() + byteArrayOf(0, 0, 77, 77, 0, 42, 0, 0, 0, 8,
            0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, withOrientation.toByte(), 0, 0, 0, 0, 0, 0)
        return plain.copyOfRange(0, 2) + app1 + plain.copyOfRange(2, plain.size)
    }

    private fun decode(data: ByteArray, maxSize: Int) =
        ImageUtils.decodeRotatedBitmap(data.size, maxSize, data).let { it.width to it.height }

    @Test
    fun decodesSubsamplesAndRotatesByExif() {
        assertEquals(40 to 20, decode(jpeg(null), Format.NO_VALUE))
        // Orientation 6 is a quarter turn. The 40x20 image is first halved to 20x10 to fit the
        // limit of 20, then its axes swap, giving 10x20.
        assertEquals(10 to 20, decode(jpeg(6), 20))
        // Orientation 3 is a half turn, which keeps the axes, and a limit of 40 needs no
        // subsampling.
        assertEquals(40 to 20, decode(jpeg(3), 40))
        assertThrows(ParserException::class.java) { decode("no image".toByteArray(), Format.NO_VALUE) }
    }

    @Test
    fun replaceSpanRemovesOnlyIdenticalExclusiveSpans() {
        val builder = SpannableStringBuilder("hello world")
        val same = StyleSpan(Typeface.BOLD)
        val inclusive = StyleSpan(Typeface.BOLD)
        val shorter = StyleSpan(Typeface.BOLD)
        builder.setSpan(same, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(inclusive, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        builder.setSpan(shorter, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val added = StyleSpan(Typeface.ITALIC)
        // Only `same` matches both the range 0..5 and the exclusive flags. `inclusive` differs in
        // flags and `shorter` differs in end, so both survive next to the added span.
        ImageUtils.replaceSpan(builder, added, 0, 5)
        assertEquals(setOf(inclusive, shorter, added), builder.getSpans(0, 11, StyleSpan::class.java).toSet())
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder.getSpanFlags(added))
    }

    @Test
    fun discardFailuresAndTypeInfo() {
        // The message states the requested count first, then the available count.
        val write = assertThrows(EOFException::class.java) { ImageUtils.failDiscardWrite(5, 2) }
        assertEquals("Unable to discard 5 bytes: only 2 available for writing", write.message)
        val read = assertThrows(EOFException::class.java) { ImageUtils.failDiscardRead(3, 1) }
        assertEquals("Unable to discard 3 bytes: only 1 available for reading", read.message)
        assertEquals(TypeInfo(String::class.java, String::class, typeOf<String>()),
            ImageUtils.typeInfo(String::class.java, String::class, typeOf<String>()))
    }

    @Test
    fun writeShortUsesTailThenFreshChunkAndThrowsWithoutRoom() {
        // Each chunk holds 4 bytes, so two shorts fill the first chunk exactly.
        val buffer = WriteBuffer(4)
        buffer.writeShort(0x0102)
        assertEquals(2, buffer.tailPosition)
        val first = buffer.headMemory
        buffer.writeShort(0x0304)
        assertEquals(4, buffer.tailPosition)
        assertEquals(listOf<Short>(0x0102, 0x0304), listOf(first.getShort(0), first.getShort(2)))
        // The third short does not fit the full chunk, so it goes to a new chunk. tailPosition
        // restarts at 2, and headMemory now reads that new chunk at offset 0.
        buffer.writeShort(0x0506)
        assertEquals(2, buffer.tailPosition)
        assertEquals(0x0506.toShort(), buffer.headMemory.getShort(0))
        // A chunk size of 1 can never hold 2 bytes, so the write throws rather than splitting the
        // short.
        assertThrows(InsufficientSpaceException::class.java) { WriteBuffer(1).writeShort(7) }
    }
}

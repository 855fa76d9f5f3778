/*
 * Groups static helpers for Android text, bitmaps and write buffers: a span replacer, a bitmap
 * decoder that downsamples to a size bound and then rotates by EXIF orientation, two discard
 * helpers that always throw EOFException, and a two-byte writer for WriteBuffer. The helpers share
 * no state. None of them call the abstract merge and ownership callbacks, which subclasses supply.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.media3.common.Format
import androidx.media3.common.ParserException
import exif.ExifReader
import futures.DataLoadAction
import futures.PigeonCallback
import futures.ResultFuture
import io.ktor.utils.io.core.InsufficientSpaceException
import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.IOException
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType
import packet.WriteBuffer
import reflect.TypeInfo

abstract class ImageUtils {
    abstract fun onSpanOwner(span: DataLoadAction, thread: Thread)
    abstract fun canMergeSpans(owner: ResultFuture, first: DataLoadAction, second: DataLoadAction): Boolean
    abstract fun canMergeRanges(owner: ResultFuture, first: PigeonCallback, second: PigeonCallback): Boolean
    abstract fun canMergeObjects(owner: ResultFuture, first: Any, second: Any): Boolean
    abstract fun onSpanMerged(first: DataLoadAction, second: DataLoadAction)

    companion object {
        @JvmField
        var pendingFlag: Boolean? = null

        @JvmStatic
        fun replaceSpan(builder: SpannableStringBuilder, span: Any, start: Int, end: Int) {
            // Only spans of the new span's runtime class that sit exactly on start..end with
            // exclusive-exclusive flags are removed, so repeated calls replace rather than stack;
            // e.g. an old span on 2..5 is dropped by a call for 2..5 but kept by one for 2..6.
            val existing = builder.getSpans(start, end, span.javaClass)
            for (i in existing.indices) {
                if (builder.getSpanStart(existing[i]) == start &&
                        builder.getSpanEnd(existing[i]) == end &&
                        builder.getSpanFlags(existing[i]) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                    builder.removeSpan(existing[i])
                }
            }
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Never returns normally; the message reports the requested count against the free space,
        // as failDiscardRead does for reads.
        @JvmStatic
        fun failDiscardWrite(n: Int, available: Int) {
            throw EOFException("Unable to discard $n bytes: only $available available for writing")
        }

        @JvmStatic
        @Throws(IOException::class)
        fun decodeRotatedBitmap(length: Int, maxSize: Int, data: ByteArray): Bitmap {
            var options: BitmapFactory.Options? = null
            // With a bound, a bounds-only decode reads the size first, then inSampleSize doubles
            // while the longest side exceeds maxSize; e.g. 4000x3000 with maxSize 1000 goes 4000,
            // 2000, 1000, giving inSampleSize 4. With no bound, options stays null and decoding is
            // full size.
            if (maxSize != Format.NO_VALUE) {
                options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeByteArray(data, 0, length, options)
                var largestSide = Math.max(options.outWidth, options.outHeight)
                options.inJustDecodeBounds = false
                options.inSampleSize = 1
                while (largestSide > maxSize) {
                    options.inSampleSize *= 2
                    largestSide /= 2
                }
            }
            var bitmap = BitmapFactory.decodeByteArray(data, 0, length, options)
            options?.inSampleSize = 1
            // A null bitmap means the bytes could not be decoded, reported as a
            // malformed-container ParserException.
            if (bitmap == null) {
                throw ParserException.createForMalformedContainer("Could not decode image data", IllegalStateException())
            }
            val reader = ByteArrayInputStream(data).use(::ExifReader)
            // Only a rotation is applied. Each mirrored orientation shares the angle listed beside
            // it, and any other value, including normal, leaves the bitmap as decoded.
            val rotationDegrees = when (reader.getOrientation()) {
                ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSVERSE -> 90
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSPOSE -> 270
                else -> 0
            }
            if (rotationDegrees != 0) {
                val matrix = Matrix()
                matrix.postRotate(rotationDegrees.toFloat())
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            }
            return bitmap
        }

        @JvmStatic
        fun failDiscardRead(n: Int, available: Int) {
            throw EOFException("Unable to discard $n bytes: only $available available for reading")
        }

        @JvmStatic
        fun typeInfo(reifiedType: Type, kClass: KClass<*>, type: KType?): TypeInfo = TypeInfo(reifiedType, kClass, type)

        @JvmStatic
        @Throws(InsufficientSpaceException::class)
        fun WriteBuffer.writeShort(value: Short) {
            val position = tailPosition
            // The fast path writes into headMemory at the tail position but needs strictly more
            // than two free bytes, so a tail with exactly two left goes through prepareTail.
            if (tailLimit - position > 2) {
                tailPosition = position + 2
                headMemory.putShort(position, value)
                return
            }
            // Not enough room in the current tail: get a fresh one and write there
            val tail = prepareTail(2)
            val writePosition = tail.writePosition
            val free = tail.limit - writePosition
            // Free space in the tail from prepareTail is checked again; under two bytes throws
            // with the needed and free counts.
            if (free < 2) {
                throw InsufficientSpaceException("short integer", 2, free)
            }
            tail.memory.putShort(writePosition, value)
            tail.commitWritten(2)
            afterTailWrite()
        }
    }
}

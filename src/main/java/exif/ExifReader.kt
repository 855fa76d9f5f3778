/*
 * Reads the EXIF orientation tag from a stream, giving ORIENTATION_NORMAL when the tag is missing.
 */
package exif

import android.media.ExifInterface
import java.io.InputStream

class ExifReader(input: InputStream) {
    private val exif = ExifInterface(input)

    fun getOrientation(): Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
}

/*
 * Tests bit-level parsing helpers on ParsableBitArray, ByteBuffer copy, slice and write helpers,
 * lerp, closeQuietly, and the positional list form of ReaderApi. The reader helper turns a
 * readable bit string into bytes. The consumed helper reports how many bits a parse step used, so
 * the skip tests fix exact bit counts rather than parsed values.
 */
package app.media

import app.models.LocationApi
import app.models.ReaderApi
import androidx.media3.common.util.ParsableBitArray
import datasource.DataSource
import io.ktor.utils.io.core.InsufficientSpaceException
import java.io.IOException
import java.nio.ByteBuffer
import mek.stripeterminal.api.DeviceTypeApi
import mek.stripeterminal.api.LocationStatusApi
import mek.stripeterminal.api.NetworkStatusApi
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import packet.WriteWindow

class MediaUtilsTest {
    private fun reader(bits: String): ParsableBitArray {
        // Sixteen trailing zero bits let a parse read past the written pattern without running
        // out.
        val b = bits.filter { it != ' ' } + "0".repeat(16)
        val bytes = ByteArray((b.length + 7) / 8)
        // Packs bits most significant first: index 0 sets 0x80 of byte 0, and index 9 sets 0x40 of
        // byte 1.
        b.forEachIndexed { i, c -> if (c == '1') bytes[i / 8] = (bytes[i / 8].toInt() or (0x80 ushr (i % 8))).toByte() }
        return ParsableBitArray(bytes)
    }

    private fun consumed(bits: String, parse: (ParsableBitArray) -> Unit): Int {
        val r = reader(bits)
        val total = r.bitsLeft()
        parse(r)
        return total - r.bitsLeft()
    }

    @Test
    fun varIntExtendsAllOnesFields() {
        assertEquals(1, readVarInt(reader("01"), 2, 3, 4))
        // An all-ones 2-bit field continues into the 3-bit field and the values are summed: 11 101
        // gives 3 + 5 = 8.
        assertEquals(8, readVarInt(reader("11 101"), 2, 3, 4))
        // Two all-ones fields lead into the 4-bit field: 3 + 7 + 2 = 12.
        assertEquals(12, readVarInt(reader("11 111 0010"), 2, 3, 4))
        // After the 2-bit and 3-bit fields of ones, only 3 bits remain for the 4-bit field, so the
        // result is -1 rather than an exception.
        assertEquals(-1, readVarInt(ParsableBitArray(byteArrayOf(0xFF.toByte())), 2, 3, 4))
        assertEquals(-1, readVarInt(ParsableBitArray(ByteArray(0)), 2, 3, 4))
        // A first width of 32 is rejected with IllegalArgumentException instead of returning -1.
        assertThrows(IllegalArgumentException::class.java) { readVarInt(reader(""), 32, 1, 1) }
        // The overflow comes from the widths alone, since the reader holds only 16 zero bits. Two
        // all-ones 31-bit maxima are added with a checked addition, which overflows Int.
        val e = assertThrows(ArithmeticException::class.java) { readVarInt(reader(""), 31, 31, 1) }
        assertEquals("overflow: checkedAdd(2147483647, 2147483647)", e.message)
    }

    @Test
    fun headerAndBlockSkipTheBitsTheyRead() {
        assertEquals(13, consumed("000 00000000 00", ::skipHeaderFlags))
        // Setting the last two bits makes the header read 11 more bits.
        assertEquals(24, consumed("000 00000000 11", ::skipHeaderFlags))
        // A block starting with 00 consumes 8 bits, more than the two given, so the padding zeros
        // are read too.
        assertEquals(8, consumed("00", ::skipBlockData))
        assertEquals(21, consumed("01 00001", ::skipBlockData))
        // A block starting with 11 reads only 7 bits in total.
        assertEquals(7, consumed("11 00000", ::skipBlockData))
        assertEquals(28, consumed("10 00001 1 1 0000000 0 00 10110100 0", ::skipBlockData))
        assertEquals(26, consumed("10 00000 0 0 11 00001 0 000010 0 0 1", ::skipBlockData))
    }

    @Test
    fun buffersCopySliceAndWriteInPlace() {
        val src = ByteBuffer.wrap(ByteArray(16) { it.toByte() })
        for (dst in listOf(ByteBuffer.allocate(4), ByteBuffer.allocateDirect(4))) {
            // Copies from index 10 of src until dst is full. dst advances by 4 while src keeps
            // position 0, for both heap and direct destinations.
            src.copyBufferTo(dst, 10)
            assertEquals(4, dst.position())
            assertEquals(0, src.position())
            assertEquals(listOf<Byte>(10, 11, 12, 13), (0..3).map { dst.get(it) })
        }
        val slice = src.sliceBuffer(2, 3)
        // The slice shares storage with src, so a write at slice offset 0 shows up at src index 2.
        slice.put(0, 99)
        assertEquals(3, slice.remaining())
        assertEquals(99.toByte(), src.get(2))

        val window = WriteWindow(ByteBuffer.allocate(5))
        val arraySource = ByteBuffer.wrap(byteArrayOf(1, 2, 3))
        window.writeBuffer(arraySource)
        // A read-only source exposes no backing array and must still be written.
        window.writeBuffer(ByteBuffer.wrap(byteArrayOf(4, 5)).asReadOnlyBuffer())
        assertEquals(0, arraySource.remaining())
        assertEquals(5, window.writePosition)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), window.memory.array())
        val tooBig = ByteBuffer.wrap(byteArrayOf(6))
        // The sixth byte does not fit the 5-byte window, and the failed write moves neither
        // writePosition nor the source.
        assertThrows(InsufficientSpaceException::class.java) { window.writeBuffer(tooBig) }
        assertEquals(5, window.writePosition)
        assertEquals(1, tooBig.remaining())
    }

    @Test
    fun lerpIsUnclampedAndCloseQuietlySwallowsOnlyIOException() {
        // 10 + (20 − 10) × 0.25 = 12.5. A fraction of 1.5 extrapolates to 25 instead of clamping
        // at 20.
        assertEquals(12.5f, lerp(10f, 20f, 0.25f))
        assertEquals(25f, lerp(10f, 20f, 1.5f))
        (null as DataSource?).closeQuietly()
        object : DataSource { override fun close() = throw IOException() }.closeQuietly()
        // Only IOException is swallowed, and any other exception propagates.
        assertThrows(IllegalStateException::class.java) { object : DataSource { override fun close() = throw IllegalStateException() }.closeQuietly() }
    }

    @Test
    fun readerListIsPositionalWithOrdinals() {
        val location = LocationApi("Shop", "loc_1", false, hashMapOf())
        val reader = ReaderApi(true, 0.5, DeviceTypeApi.WISEPAD_3, "r1", null, "Front", location, "loc_1",
            LocationStatusApi.SET, NetworkStatusApi.ONLINE, "SN1", false)
        // Enum fields become ordinals (WISEPAD_3 → 6, SET and ONLINE → 1), and the location nests
        // as its own positional list.
        assertEquals(listOf(true, 0.5, 6, "r1", null, "Front", listOf("Shop", "loc_1", false, hashMapOf<String, String?>()),
            "loc_1", 1, 1, "SN1", false), reader.toList())
        // Null fields keep their positions as null entries.
        assertEquals(listOf(false, 0.0, null, null, null, null, null, null, null, null, "SN2", true),
            ReaderApi(false, 0.0, null, null, null, null, null, null, null, null, "SN2", true).toList())
    }
}

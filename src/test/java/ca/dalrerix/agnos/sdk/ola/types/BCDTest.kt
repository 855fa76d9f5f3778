/*
 * Tests BCD packing, where each byte holds two decimal digits, so 59 becomes 0x59 and 7 becomes
 * 0x07. Also checks that FromBytes and asBytes copy their arrays.
 */
package ca.dalrerix.agnos.sdk.ola.types

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class BCDTest {
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun packsTwoDigitsPerByte() {
        assertArrayEquals(bytes(0x59, 0x07), BCD(59, 7).asBytes())
        assertArrayEquals(bytes(0x24, 0x12, 0x31), BCD.BCD_YYMMDD(24, 12, 31).asBytes())
        assertArrayEquals(bytes(0x23, 0x05, 0x09), BCD.BCD_HHMMSS(23, 5, 9).asBytes())
        assertArrayEquals(bytes(0x99, 0x01, 0x02, 0x10, 0x20, 0x30), BCD.BCD_DateAndTime(99, 1, 2, 10, 20, 30).asBytes())
    }

    @Test
    fun asBytesAndFromBytesCopy() {
        val source = bytes(0x12)
        val bcd = BCD.FromBytes(source)
        source[0] = 0
        bcd.asBytes()[0] = 0
        // Neither changing the source array nor changing the returned array alters the stored
        // bytes.
        assertArrayEquals(bytes(0x12), bcd.asBytes())
    }
}

/*
 * Packs decimal values two digits per byte, tens in the high nibble and units in the low, one byte
 * per value in argument order. FromBytes and asBytes both copy, so callers never share the private
 * array. The nested subclasses fix the order for a date, a time, or both.
 */
package ca.dalrerix.agnos.sdk.ola.types

import ca.dalrerix.agnos.impl.ola.utils.raw_types_interfaces.AsBytes

/**
 * Binary Coded Decimal. 2 decimal digits per byte, i.e.
 * 22 is 0x22
 */
open class BCD private constructor(private val data: ByteArray) : AsBytes {
    companion object {
        /**
         * Worked example: 22 becomes (2 shl 4) or 2, i.e. 0x22.
         */
        private fun int_to_BCD(i: Int): Byte = (((i/10 shl 4) or (i%10))).toByte()

        fun FromBytes(bs: ByteArray) = BCD(bs.copyOf())
    }



    constructor(vararg ints: Int): this(ByteArray(ints.size)) {
        validateDecimalPairs(*ints)
        for (i in ints.indices) {
            data[i] = int_to_BCD(ints[i])
        }
    }

    override fun asBytes(): ByteArray {
        return data.copyOf()
    }

    // No check is performed on the values yet.
    fun validateDecimalPairs(vararg ints: Int) {
        for (i in ints) {
        }
    }

    class BCD_YYMMDD(year: Int, month: Int, day: Int): BCD(year,month,day)

    class BCD_HHMMSS(hour: Int, minute: Int, second: Int): BCD(hour,minute,second)

    class BCD_DateAndTime(
            year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int
    ): BCD(year, month, day, hour, minute, second)
}

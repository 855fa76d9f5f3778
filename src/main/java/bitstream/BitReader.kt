package bitstream

import androidx.media3.common.util.ParsableBitArray

/** The bit reader the parsers use is media3's ParsableBitArray (bitsLeft, readBits, readBit, skipBit, skipBits). */
typealias BitReader = ParsableBitArray

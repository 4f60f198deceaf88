/*
 * Formats a byte as two uppercase hex digits, negatives as unsigned: 10 gives 0A and -1 gives FF.
 */
package com.zentezo.smartlife.lizhicar.ext

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(value: Byte): CharSequence {
        return String.format("%02X", value)
    }
}

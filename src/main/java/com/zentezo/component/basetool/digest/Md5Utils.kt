/*
 * Turns bytes into lowercase hex. Masking with 0xff turns byte -1 into 255, which prints as "ff"
 * rather than a sign-extended "ffffffff".
 */
package com.zentezo.component.basetool.digest

object Md5Utils {

    /**
     * Lowercase hex of the given bytes, two digits a byte.
     */
    @JvmStatic
    fun toHexString(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }
}

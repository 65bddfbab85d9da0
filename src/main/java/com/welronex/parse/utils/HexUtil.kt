/*
 * Formats bytes as hexadecimal text, two digits per byte, in lower case unless asked otherwise. An
 * empty array gives an empty string.
 */
package com.welronex.parse.utils

object HexUtil {
    private val DIGITS_LOWER = "0123456789abcdef".toCharArray()
    private val DIGITS_UPPER = "0123456789ABCDEF".toCharArray()

    /**
     * 字节数组转十六进制字符串
     */
    @JvmOverloads
    fun encodeHexStr(data: ByteArray, toLowerCase: Boolean = true): String {
        val digits = if (toLowerCase) DIGITS_LOWER else DIGITS_UPPER
        val out = StringBuilder(data.size * 2)
        for (b in data) {
            // For byte -91 (0xA5), the sign-extended shift still masks to 10 and the low nibble to
            // 5, giving "a5".
            out.append(digits[(b.toInt() shr 4) and 0x0F]).append(digits[b.toInt() and 0x0F])
        }
        return out.toString()
    }
}

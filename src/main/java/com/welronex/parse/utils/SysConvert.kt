/*
 * Converts between bytes, integers, bit fields and ASCII text when parsing binary data. Bytes are
 * first widened to unsigned 0–255 by getInt, and most other methods build on that. Multi-byte
 * integers are packed or read little-endian when isFromLow is true, and always little-endian in
 * the index-based readers. The bit-field helpers build their masks from powers of two, and no
 * method keeps any state.
 */
package com.welronex.parse.utils

import kotlin.math.pow

object SysConvert {
    /**
     * 获取Byte的整形
     */
    fun getInt(b: Byte): Int {
        // Masking with 0xFF drops sign extension, so byte -1 becomes 255 rather than -1.
        return b.toInt() and 0xFF
    }

    /**
     * 获取带符号的int
     */
    fun getSigNumInt(b: Byte): Int {
        // Reads the byte as sign-magnitude, not two's complement: bit 7 is the sign and bits 0–6
        // the size, so 0x85 gives -5, 0x05 gives 5 and 0x80 gives 0.
        val oriValue = getInt(b)
        val sigPos = oriValue shr 7
        val sigNum = oriValue and 0x7F
        return if (sigPos == 1) 0 - sigNum else sigNum
    }

    /**
     * 字符串转ASCII码数组
     */
    fun strToAscii(string: String): ByteArray {
        val chars = string.toCharArray()
        val ascii = ByteArray(chars.size)
        for (i in chars.indices) {
            // Only the low 8 bits of each char are kept, so characters above 255 do not survive.
            ascii[i] = chars[i].toInt().toByte()
        }
        return ascii
    }

    /**
     * 将AscII码转换为String
     */
    fun asciiToStr(data: ByteArray): String {

        val stringBuffer =StringBuffer()
        for (b in data) {
            // Each byte becomes the char with code 0–255, never a negative code.
            stringBuffer.append(getInt(b).toChar())
        }
        return stringBuffer.toString();

    }

    /**
     * int 转 byte数组
     *
     * @param isFromLow 为true时低位在前
     */
    fun int2Byte(num: Int, isFromLow: Boolean): ByteArray {
        val result = ByteArray(4)
        if (isFromLow) {
            // Little-endian: 0x12345678 gives 78 56 34 12, while the else branch writes 12 34 56
            // 78.
            result[0] = (num and 0xFF).toByte()
            result[1] = (num and 0xFF00 shr 8).toByte()
            result[2] = (num and 0xFF0000 shr 16).toByte()
            result[3] = (num and 0xFF000000.toInt() shr 24).toByte()
        } else {
            result[3] = (num and 0xFF).toByte()
            result[2] = (num and 0xFF00 shr 8).toByte()
            result[1] = (num and 0xFF0000 shr 16).toByte()
            result[0] = (num and 0xFF000000.toInt() shr 24).toByte()
        }
        return result
    }

    fun byte2Int(data: ByteArray, isFromLow: Boolean): Int {
        var value: Int
        value = if (isFromLow) {
            // Only the first four bytes are read, and the top byte is OR-ed in afterwards, so the
            // result can be negative, matching what int2Byte wrote.
            getInt(data[0]) or (getInt(data[1]) shl 8 and 0xFF00) or (getInt(data[2]) shl 16 and 0xFF0000)
        } else {
            getInt(data[3]) or (getInt(data[2]) shl 8 and 0xFF00) or (getInt(data[1]) shl 16 and 0xFF0000)
        }
        value = (getInt(if (isFromLow) data[3] else data[0]) shl 24 and 0xFF000000.toInt()) or value
        return value
    }

    fun byte2IntFromIndex(data: ByteArray, index: Int): Int {
        // Always little-endian, four bytes from index, so index+3 must lie inside data.
        return (getInt(data[index]) or (getInt(data[index + 1]) shl 8 and 0xFF00) or (getInt(data[index + 2]) shl 16 and 0xFF0000)) or (getInt(
            data[index + 3]
        ) shl 24 and 0xFF000000.toInt())
    }

    /**
     * 从index处按低位在前取两个字节转为int
     */
    fun byte2Int(data: ByteArray, index: Int): Int {
        // The result is unsigned, 0–65535, because both bytes are widened first.
        return getInt(data[index]) or (getInt(
            data[index + 1]
        ) shl 8 and 0xFF00)
    }

    fun getByteArray(data: ByteArray, start: Int, length: Int = 8): ByteArray {
        val content = ByteArray(length)
        System.arraycopy(data, start, content, 0, content.size)
        return content
    }

    @JvmOverloads
    fun getHighPos(
        b: Byte,
        start: Int,
        distance: Int,
        max: Int = 8
    ): Int {
        // The mask 2^max − 2^(max−distance) keeps the top distance bits of a max-bit field,
        // applied after shifting left by start: max 8 and distance 3 give 256−32 = 224 (0xE0).
        return getInt(b) shl start and (2.toDouble().pow(
            max.toDouble()
        ).toFloat().toInt() - 2.toDouble().pow((max - distance).toDouble()).toFloat().toInt())
    }

    @JvmOverloads
    fun getHighPos(
        value: Int,
        start: Int,
        distance: Int,
        max: Int = 8
    ): Int {
        return (value shl start) and (2.toDouble().pow(
            max.toDouble()
        ).toFloat().toInt() - 2.toDouble().pow((max - distance).toDouble()).toFloat().toInt())
    }

    fun getLowPos(b: Byte, start: Int, distance: Int): Int {
        // Shifts the field down to bit 0, then keeps distance bits: 0xB4 (180) with start 2 and
        // distance 3 gives 45, and 45 and 7 = 5.
        return (getInt(b) shr start) and (2.toDouble().pow(distance.toDouble())
            .toFloat().toInt() - 1)
    }

    fun getLowPos(value: Int, start: Int, distance: Int): Int {
        return (value shr start) and (2.toDouble().pow(distance.toDouble())
            .toFloat().toInt() - 1)
    }

    fun getLowValue(value: Int, startPos: Int): Int {
        return value shl startPos
    }

    fun getHighValue(value: Int, startPos: Int): Int {
        return value shr startPos
    }

}

/**
 * Byte 的无符号整形，同 SysConvert.getInt
 */
fun Byte.getInt(): Int = SysConvert.getInt(this)

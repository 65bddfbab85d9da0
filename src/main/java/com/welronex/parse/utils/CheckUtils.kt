/*
 * The text checks find their framing characters first and return false when the checksum digits
 * are missing. The binary checks add or hash bytes as unsigned values through SysConvert.getInt.
 * crc32 serves both the log check and the frame check.
 */
package com.welronex.parse.utils

/**
 * 校验工具：NMEA 异或校验、日志与二进制帧的 CRC32 校验、16 位累加和校验
 */
object CheckUtils {
    /**
     * NMEA 异或校验：'$' 与 '*' 之间的字符逐个异或，与 '*' 后两位十六进制比较
     */
    fun checkXor(nmea: String): Boolean {
        val start = nmea.indexOf('$')
        val star = nmea.lastIndexOf('*')
        // There must be two characters after '*'. For "$A*41", the XOR covers only 'A' (0x41) and
        // matches.
        if (start < 0 || star < start || star + 3 > nmea.length) return false
        var xor = 0
        for (i in start + 1 until star) {
            xor = xor xor nmea[i].code
        }
        // toIntOrNull returns null on non-hex digits, which never equals xor. Upper and lower case
        // both parse.
        return nmea.substring(star + 1, star + 3).toIntOrNull(16) == xor
    }

    /**
     * 日志 CRC32 校验：'#' 与 '*' 之间的字符，与 '*' 后八位十六进制比较
     */
    fun checkCRC32WithStar(log: String): Boolean {
        val start = log.indexOf('#')
        val star = log.lastIndexOf('*')
        if (start < 0 || star < start || star + 9 > log.length) return false
        // These are the US_ASCII bytes strictly between '#' and '*'; both markers are excluded.
        val crc = crc32(log.substring(start + 1, star).toByteArray(Charsets.US_ASCII))
        // The value is parsed as a Long because eight hex digits can exceed Int.MAX_VALUE. toInt
        // keeps the low 32 bits to match the signed crc.
        return log.substring(star + 1, star + 9).toLongOrNull(16)?.toInt() == crc
    }

    /**
     * 二进制帧 CRC32 校验：除最后 4 字节外的数据，与最后 4 字节（低位在前）比较
     */
    fun checkCRC32(frame: ByteArray): Boolean {
        if (frame.size < 4) return false
        // A frame of exactly 4 bytes has an empty body, whose crc32 is 0.
        return crc32(frame, frame.size - 4) == SysConvert.byte2IntFromIndex(frame, frame.size - 4)
    }

    /**
     * 16 位累加和校验：无符号字节累加，与 check[0] | check[1] << 8 比较
     */
    fun makeChecksum(data: ByteArray, check: ByteArray): Boolean {
        var sum = 0
        for (b in data) {
            sum += SysConvert.getInt(b)
        }
        // check needs at least two bytes. The sum is masked to 16 bits, so a total of 0x10005
        // matches the check bytes 05 00.
        return (sum and 0xFFFF) == (SysConvert.getInt(check[0]) or (SysConvert.getInt(check[1]) shl 8))
    }

    /**
     * 接收机 32 位 CRC：反射多项式 0xEDB88320，初值 0，结果不取反
     */
    private fun crc32(data: ByteArray, length: Int = data.size): Int {
        var crc = 0
        for (i in 0 until length) {
            crc = crc xor SysConvert.getInt(data[i])
            repeat(8) {
                // ushr shifts in zeros so the Int sign bit does not spread. toInt keeps the
                // constant's 32 bits even though it exceeds Int.MAX_VALUE.
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xEDB88320.toInt() else crc ushr 1
            }
        }
        return crc
    }
}

/*
 * Reads the first 8 or 4 bytes as a little-endian value. Extra bytes are ignored, and shorter
 * arrays throw BufferUnderflowException.
 */
package com.welronex.parse.utils

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 字节数组转数值，低位在前
 */
object BytesUtils {
    fun bytesToDouble(bytes: ByteArray): Double {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).double
    }

    fun bytesToFloat(bytes: ByteArray): Float {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).float
    }

    fun bytes2IntLittle(bytes: ByteArray): Int {
        // For example, the bytes 01 00 00 00 give 1.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).int
    }
}

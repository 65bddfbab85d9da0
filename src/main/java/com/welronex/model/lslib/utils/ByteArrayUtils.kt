package com.welronex.model.lslib.utils

object ByteArrayUtils {

    /**
     * 拼接: the bytes of first, then those of second
     */
    fun joinByteArray(first: ByteArray, second: ByteArray): ByteArray {
        // This is always a new array of first.size + second.size bytes; neither input changes.
        return first + second
    }
}

/*
 * Byte array helpers that delegate joining and hex encoding to utility classes; appendEnd adds the
 * bytes 0x0A then 0x0D.
 */
package com.welronex.model.lslib.extension

import com.welronex.model.lslib.utils.ByteArrayUtils
import com.welronex.parse.utils.HexUtil

fun ByteArray.join(bytes: ByteArray): ByteArray {
    return ByteArrayUtils.joinByteArray(this, bytes)
}

fun ByteArray.appendEnd(): ByteArray {
    return ByteArrayUtils.joinByteArray(this, byteArrayOf(0x0A, 0x0D))
}

fun ByteArray.toHexString(): String {
    return HexUtil.encodeHexStr(this)
}

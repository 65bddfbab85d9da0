/*
 * Formats an Int as uppercase hexadecimal, zero-padded to eight or two digits.
 */
package com.welronex.model.lslib.extension

import java.util.Locale

fun Int.get8HexString(): String {
    return String.format("%08x", this).uppercase(Locale.ROOT)
}

fun Int.get2HexString(): String {
    return String.format("%02x", this).uppercase(Locale.ROOT)
}

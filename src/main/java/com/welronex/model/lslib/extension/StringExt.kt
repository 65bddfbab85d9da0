/*
 * Turns strings into numbers, yielding zero instead of throwing on bad input, and forwards date
 * parsing to DateUtils with a caller-given pattern.
 */
package com.welronex.model.lslib.extension

import com.welronex.model.lslib.utils.DateUtils
import com.welronex.model.lslib.utils.FormatUtils
import java.util.Date

fun String.toFloatAlly(): Float {
    return try {
        this.toFloat()
    } catch (e: Exception) {
        0f
    }
}

/**
 * Parses as Double, so decimal text is truncated toward zero: "3.9" gives 3, "-3.9" gives -3.
 */
fun String.toIntAlly(): Int {
    return try {
        this.toDouble().toInt()
    } catch (e: Exception) {
        0
    }
}

fun String.toLongAlly(): Long {
    return try {
        this.toLong()
    } catch (e: Exception) {
        0L
    }
}

fun String.toDoubleAlly(): Double {
    return try {
        this.toDouble()
    } catch (e: Exception) {
        0.0
    }
}

/**
 * The argument-less call below resolves to the parameterless overload, so bad text becomes 0.0
 * before scaling.
 */
fun String.toDoubleAlly(scale: Int = 2): Double {
    return try {
        FormatUtils.getDoubleWithScale(this.toDoubleAlly(), scale)
    } catch (e: Exception) {
        0.0
    }
}

fun String.string2Millis(pattern: String): Long {
    return DateUtils.string2Millis(this, pattern)
}

fun String.string2Date(pattern: String): Date? {
    return DateUtils.string2Date(this, pattern)
}

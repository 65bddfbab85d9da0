/*
 * Lenient string-to-number conversions that return zero instead of throwing when the text does not
 * parse, including the empty string.
 */
package com.welronex.parse.ext

fun String.toFloatAlly():Float{
    return try {
        this.toFloat()
    } catch (e: Exception) {
        0f
    }
}

fun String.toIntAlly():Int{
    return try {
        // Parses as Double and then truncates toward zero, so "12.7" gives 12 and "-3.9" gives -3.
        this.toDouble().toInt()
    } catch (e: Exception) {
        0
    }
}


fun String.toLongAlly():Long{
    return try {
        this.toLong()
    } catch (e: Exception) {
        0
    }
}

fun String.toDoubleAlly():Double{
    return try {
        this.toDouble()
    } catch (e: Exception) {
        0.0
    }
}

/*
 * Converts between epoch milliseconds, Date, Calendar and text. Every conversion between text and
 * Date builds a new SimpleDateFormat with the device's default locale, so no formatter is shared
 * between calls.
 */
package com.welronex.model.lslib.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    fun millis2String(millis: Long, pattern: String): String {
        return date2String(Date(millis), pattern)
    }

    fun millis2Date(millis: Long): Date {
        return Date(millis)
    }

    /**
     * 解析失败返回 -1
     */
    fun string2Millis(time: String, pattern: String): Long {
        return string2Date(time, pattern)?.time ?: -1
    }

    fun string2Date(time: String, pattern: String): Date? {
        return try {
            // Only ParseException is caught. An invalid pattern throws IllegalArgumentException
            // from the constructor, and that reaches the caller.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(time)
        } catch (e: ParseException) {
            null
        }
    }

    fun getCalendar(time: String, pattern: String): Calendar? {
        val date = string2Date(time, pattern) ?: return null
        // The Calendar uses the default time zone and is set to the parsed instant.
        return Calendar.getInstance().apply { this.time = date }
    }

    fun date2String(date: Date, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }
}

/*
 * Formats epoch-millisecond Long values as date and time text. Two helpers delegate to DateUtils.
 * The rest wrap the value in a Date and format it with java.util.Formatter date conversions, so
 * their results follow the default time zone and, for names such as the weekday, the default
 * locale.
 */
package com.welronex.model.lslib.extension

import com.welronex.model.lslib.utils.DateUtils
import java.util.Date

fun Long.millis2String(pattern: String): String {
    return DateUtils.millis2String(this, pattern)
}

fun Long.millis2Date(): Date {
    return DateUtils.millis2Date(this)
}

/**
 * 得到星期
 */
fun Long.getDateWeekDay(): String {
    return String.format("%tA", Date(this))
}

fun Long.getDateMinSecond(): String {
    // "mm:ss": the minute, then the second of the same date.
    return String.format("%tM:%<tS", Date(this))
}

/**
 * %tF is the ISO date yyyy-MM-dd, e.g. 0L in a UTC default zone gives 1970-01-01.
 */
fun Long.getDateYDM(): String {
    return String.format("%tF", Date(this))
}

/**
 * %tR is the 24-hour HH:mm form, so 0L in a UTC default zone gives 00:00.
 */
fun Long.getTimeHourMin(): String {
    return String.format("%tR", Date(this))
}

/**
 * yyyy
 *
 */
fun Long.getYear(): String {
    return String.format("%tY", Date(this))
}

/**
 * MM
 *
 */
fun Long.getMonth(): String {
    return String.format("%tm", Date(this))
}

/**
 * d
 *
 */
fun Long.getDay(): String {
    return String.format("%te", Date(this))
}

/**
 * HH
 *
 */
fun Long.getHour(): String {
    return String.format("%tH", Date(this))
}

/**
 * mm
 *
 */
fun Long.getMinute(): String {
    return String.format("%tM", Date(this))
}

/**
 * ss
 *
 */
fun Long.getSecond(): String {
    return String.format("%tS", Date(this))
}

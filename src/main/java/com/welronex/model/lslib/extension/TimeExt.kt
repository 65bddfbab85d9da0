package com.welronex.model.lslib.extension

import com.welronex.model.lslib.utils.DateUtils
import com.welronex.model.lslib.utils.DateUtils.millis2String
import java.util.Calendar
import java.util.Date

/**
 * Every apiTime2* conversion parses with this pattern first, so input must match it exactly,
 * including seconds.
 */
fun String.apiTime2Millis(): Long {
    return this.string2Millis("yyyy-MM-dd HH:mm:ss")
}

fun String.apiTime2YMDHMPattern(): String {
    return millis2String(this.apiTime2Millis(), "yyyy年MM月dd日 HH:mm")
}

fun String.apiTime2YMDPattern(): String {
    return millis2String(this.apiTime2Millis(), "yyyy/MM/dd")
}

fun String.apiTime2YMDPattern2(): String {
    return millis2String(this.apiTime2Millis(), "yyyy-MM-dd")
}

fun String.apiTime2YMDPattern3(): String {
    return millis2String(this.apiTime2Millis(), "yyyy年MM月dd日")
}

fun String.apiTime2MDPattern(): String {
    return millis2String(this.apiTime2Millis(), "MM-dd")
}

/**
 * Milliseconds always print as 000, because the source pattern carries only whole seconds.
 */
fun String.apiTime2YMDHMSSPattern(): String {
    return millis2String(this.apiTime2Millis(), "yyyy-MM-dd HH:mm:ss SSS")
}

fun String.ymdPattern22YMDPattern3(): String {
    return millis2String(this.string2Millis("yyyy-MM-dd"), "yyyy年MM月dd日")
}

/**
 * Drops the day, so a date on any day of a month gives the same year-month text.
 */
fun String.ymdPattern22YMPattern(): String {
    return millis2String(this.string2Millis("yyyy-MM-dd"), "yyyy年MM月")
}

fun String.ymdPattern32YMPattern(): String {
    return millis2String(this.string2Millis("yyyy年MM月dd日"), "yyyy年MM月")
}

fun String.ymdPattern32YMDPattern2(): String {
    return millis2String(this.string2Millis("yyyy年MM月dd日"), "yyyy-MM-dd")
}

/**
 * The year of the parsed time is compared against the device clock's current year.
 */
fun String.apiTimeIsCurrentYear(): Boolean {
    return Date().time.getYear() == this.apiTime2Millis().getYear()
}

/**
 * The year is shown only for times outside the current year, which keeps message labels short.
 */
fun String.apiTime2MessageTime(): String {
    return if (this.apiTimeIsCurrentYear()) {
        millis2String(this.apiTime2Millis(), "MM月dd日 HH:mm")
    } else {
        millis2String(this.apiTime2Millis(), "yyyy年MM月dd日 HH:mm")
    }
}

fun String.getCalendarYmdPattern2(): Calendar? {
    return DateUtils.getCalendar(this, "yyyy-MM-dd")
}

fun String.getCalendarYmdPattern3(): Calendar? {
    return DateUtils.getCalendar(this, "yyyy年MM月dd日")
}

fun String.getCalendarYmdPattern(): Calendar? {
    return DateUtils.getCalendar(this, "yyyy/MM/dd")
}

fun Date.ymdPattern(): String {
    return DateUtils.date2String(this, "yyyy/MM/dd")
}

fun Date.ymdPattern2(): String {
    return DateUtils.date2String(this, "yyyy-MM-dd")
}

fun Date.ymdPattern3(): String {
    return DateUtils.date2String(this, "yyyy年MM月dd日")
}

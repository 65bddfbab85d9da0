/*
 * Reformats date strings: API timestamps are first parsed with YMDHMSPattern into epoch
 * milliseconds, then rendered by DateUtils.millis2String in a target pattern. Day strings in
 * YMDPattern2 and YMDPattern3 convert to each other or to YMPattern the same way, through
 * milliseconds. Other helpers parse day strings into a Calendar or format a Date, and the
 * message-time helper picks a shorter pattern for timestamps in the current year.
 */
package com.welronex.model.lslib.extension

import com.welronex.model.lslib.constants.DatePattern
import com.welronex.model.lslib.utils.DateUtils
import com.welronex.model.lslib.utils.DateUtils.millis2String
import java.util.Calendar
import java.util.Date

/**
 * Every apiTime2 helper parses through here, so changing the API pattern changes all of them.
 */
fun String.apiTime2Millis(): Long {
    return this.string2Millis(DatePattern.YMDHMSPattern)
}

fun String.apiTime2YMDHMPattern(): String {
    return millis2String(this.apiTime2Millis(), DatePattern.YMDHMPattern)
}

fun String.apiTime2YMDPattern(): String {
    return millis2String(this.apiTime2Millis(), DatePattern.YMDPattern)
}

fun String.apiTime2YMDPattern2(): String {
    return millis2String(this.apiTime2Millis(), DatePattern.YMDPattern2)
}

fun String.apiTime2YMDPattern3(): String {
    return millis2String(this.apiTime2Millis(), DatePattern.YMDPattern3)
}

fun String.apiTime2MDPattern(): String {
    return millis2String(this.apiTime2Millis(), DatePattern.MDPattern)
}

fun String.apiTime2YMDHMSSPattern(): String {
    return millis2String(this.apiTime2Millis(), DatePattern.YMDHMSSPattern)
}

fun String.ymdPattern22YMDPattern3(): String {
    return millis2String(this.string2Millis(DatePattern.YMDPattern2), DatePattern.YMDPattern3)
}

fun String.ymdPattern22YMPattern(): String {
    return millis2String(this.string2Millis(DatePattern.YMDPattern2), DatePattern.YMPattern)
}

fun String.ymdPattern32YMPattern(): String {
    return millis2String(this.string2Millis(DatePattern.YMDPattern3), DatePattern.YMPattern)
}

fun String.ymdPattern32YMDPattern2(): String {
    return millis2String(this.string2Millis(DatePattern.YMDPattern3), DatePattern.YMDPattern2)
}

/**
 * Compares the year of the current clock time with the year of the parsed timestamp, both taken
 * from epoch milliseconds.
 */
fun String.apiTimeIsCurrentYear(): Boolean {
    return Date().time.getYear() == this.apiTime2Millis().getYear()
}

/**
 * Timestamps from this year drop the year and use MDHMPattern; others keep it with YMDHMPattern.
 */
fun String.apiTime2MessageTime(): String {
    return if (this.apiTimeIsCurrentYear()) {
        millis2String(this.apiTime2Millis(), DatePattern.MDHMPattern)
    } else {
        millis2String(this.apiTime2Millis(), DatePattern.YMDHMPattern)
    }
}

fun String.getCalendarYmdPattern2(): Calendar? {
    return DateUtils.getCalendar(this, DatePattern.YMDPattern2)
}

fun String.getCalendarYmdPattern3(): Calendar? {
    return DateUtils.getCalendar(this, DatePattern.YMDPattern3)
}

fun String.getCalendarYmdPattern(): Calendar? {
    return DateUtils.getCalendar(this, DatePattern.YMDPattern)
}

fun Date.ymdPattern(): String {
    return DateUtils.date2String(this, DatePattern.YMDPattern)
}

fun Date.ymdPattern2(): String {
    return DateUtils.date2String(this, DatePattern.YMDPattern2)
}

fun Date.ymdPattern3(): String {
    return DateUtils.date2String(this, DatePattern.YMDPattern3)
}

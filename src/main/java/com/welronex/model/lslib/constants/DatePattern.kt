/*
 * Collects date format pattern strings in SimpleDateFormat letter syntax. Upper-case MM means
 * month and lower-case mm means minute. SSS means milliseconds.
 */
package com.welronex.model.lslib.constants

class DatePattern {
    /**
     * The separator-free patterns produce fixed-width digit strings: YMDHMSSPattern2 gives 17
     * digits and YMDHMSPattern2 gives 14. Some patterns embed Chinese characters as literal text.
     */
    companion object {
        // 年月日时分秒毫秒
        const val YMDHMSSPattern = "yyyy-MM-dd HH:mm:ss SSS"

        // 年月日时分秒毫秒不带分割符
        const val YMDHMSSPattern2 = "yyyyMMddHHmmssSSS"

        // 年月日时分
        const val YMDHMPattern = "yyyy年MM月dd日 HH:mm"

        // 年月日时分秒
        const val YMDHMSPattern = "yyyy-MM-dd HH:mm:ss"

        // 月日时分
        const val MDHMPattern = "MM月dd日 HH:mm"

        // 年月
        const val YMPattern = "yyyy年MM月"

        // 年月日
        const val YMDPattern = "yyyy/MM/dd"

        // 月日
        const val MDPattern = "MM-dd"

        // 年月日(标准)
        const val YMDPattern2 = "yyyy-MM-dd"

        // 年月日(中文)
        const val YMDPattern3 = "yyyy年MM月dd日"

        // 年月日时分
        const val YMDHMPattern2 = "yyyy/MM/dd HH:mm"

        // 年月日时分秒不带分割符
        const val YMDHMSPattern2 = "yyyyMMddHHmmss"
    }
}

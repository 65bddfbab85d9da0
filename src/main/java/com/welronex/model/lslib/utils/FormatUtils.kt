/*
 * Rounds a double to a fixed number of decimals, half up: 2.345 at scale 2 gives 2.35.
 */
package com.welronex.model.lslib.utils

import java.math.BigDecimal
import java.math.RoundingMode

object FormatUtils {

    /**
     * 保留小数位数 (四舍五入)
     */
    fun getDoubleWithScale(value: Double, scale: Int): Double {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toDouble()
    }
}

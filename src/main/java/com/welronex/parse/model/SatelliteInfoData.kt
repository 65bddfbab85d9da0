package com.welronex.parse.model

class SatelliteInfoData(
    val id: String = "",
    val elevation: Int = 0,  // 仰角
    val azimuth: Int = 0, // 方位角
    val noise: Int = 0, // 信噪比
    val prn: Int = 0, // 卫星编号
    val l1: Int = 0, // l1频率
    var l2: Int = 0, // l2频率
    val l3: Int = 0, // l3频率
    var type: Int = -1,
) {
    // 根据类型获取卫星系统名称，类型未知时按 PRN 范围判断
    fun getRealPrn(): String {
        // A non-negative type takes priority over the PRN, and any type above 5 yields an empty
        // string, not "NONE".
        return if (type >= 0) {
            when (type) {
                0 -> "GPS"
                1 -> "GLONASS"
                2 -> "SBAS"
                3 -> "Galileo"
                4 -> "BDS"
                5 -> "QZSS"
                else -> ""
            }
        } else {
            // Ranges are tested in order, so PRNs 193..202 are QZSS and the rest of 161..223 BDS.
            when (prn) {
                in 1..32 -> "GPS"
                in 38..61 -> "GLONASS"
                in 193..202 -> "QZSS"
                in 161..223 -> "BDS"
                in 75..110 -> "Galileo"
                in 120..141 -> "SBAS"
                else -> "NONE"
            }
        }
    }
}

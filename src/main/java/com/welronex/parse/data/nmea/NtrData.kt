package com.welronex.parse.data.nmea

/**
 * "NTR" ---> 双天线距离（总距离及北、东、天分量，单位：米）
 */
data class NtrData(
    var time: String = "",
    // 位置解状态，0：无效； 1：有效；2：固定解
    var fixQuality: Int = -1,
    var distance: Double = 0.0,
    var nDistance: Double = 0.0,
    var eDistance: Double = 0.0,
    var uDistance: Double = 0.0,
    // 差分基站名称
    var diffStationId: String = "",
) {
    // 是否可用
    var canUse: Boolean = false
    // 原始消息
    var orgMsg: String = ""
}

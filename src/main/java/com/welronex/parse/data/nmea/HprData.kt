package com.welronex.parse.data.nmea

/**
 * "HPR" ---> 航向、俯仰、横滚
 */
data class HprData(
    var time: String = "",
    var heading: Float = 0f,
    var pitch: Float = 0f,
    var roll: Float = 0f,
    var fixQuality: Int = -1,
    var satelliteNum: Int = 0,
    //  差分龄期(sec)
    var dGpsAge: Double = 0.0,
    // 差分基站编号
    var dGpsStationId: String = "",
) {
    // 是否可用
    var canUse: Boolean = false
    // 原始消息
    var orgMsg: String = ""
}

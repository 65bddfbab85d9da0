package com.welronex.parse.data.nmea

/**
 * "HEADING" ---> 双天线定向数据（#HEADINGA / #HEADING2A）
 */
data class HeadingData(
    // 解状态，如 SOL_COMPUTED
    var sloStat: String = "",
    // 定位类型，如 NARROW_INT
    var posType: String = "",
    // 基线长度，单位：米
    var length: Double = 0.0,
    // 航向，单位：°
    var heading: Double = 0.0,
    // 俯仰，单位：°
    var pitch: Double = 0.0,
    // 航向标准差
    var hegstddev: Double = 0.0,
    // 俯仰标准差
    var ptchstddev: Double = 0.0,
) {
    // 是否可用
    var canUse: Boolean = false
    // 原始消息
    var orgMsg: String = ""
}

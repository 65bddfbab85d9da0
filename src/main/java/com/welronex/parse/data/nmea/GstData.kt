package com.welronex.parse.data.nmea

/**
 * "GST" ---> 伪距误差统计，单位：米（方向角单位：°）
 */
data class GstData(
    var time: String = "",
    // 伪距残差均方根
    var rms: Double = 0.0,
    // 误差椭圆长半轴、短半轴标准差
    var majorError: Double = 0.0,
    var minorError: Double = 0.0,
    // 误差椭圆长半轴方向
    var orientation: Double = 0.0,
    // 纬度、经度、高程标准差
    var latitudeError: Double = 0.0,
    var longitudeError: Double = 0.0,
    var altitudeError: Double = 0.0,
) {
    // 是否可用
    var canUse: Boolean = false
    // 原始消息
    var orgMsg: String = ""
}

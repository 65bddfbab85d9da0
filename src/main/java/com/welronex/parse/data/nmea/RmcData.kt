package com.welronex.parse.data.nmea

/**
 * All fields default to empty or zero, so a blank instance must be checked through canUse rather
 * than by its values.
 */
data class RmcData(
    // A - data valid, V - data invalid
    var dataState:String = "",
    // 年月日 "ddmmyy"
    var ymd:String = "",
    // 时分秒
    var time:String = "",
    //纬度, 真实纬度
    var latitude:Double = 0.0,
    // 经度
    var longitude:Double = 0.0,
    // speed
    var speed:Double = 0.0,
    var corse:Double = 0.0,
    var mode:String = ""
) {
    // 原始消息
    var orgMsg:String = ""
    //相对原点的X Y坐标
    var localX:Double = 0.0
    /**
     * Stay 0.0 until set, which equals the origin itself.
     */
    var localY:Double = 0.0
    var localH:Double = 0.0
    // 是否可用
    var canUse:Boolean = false
}

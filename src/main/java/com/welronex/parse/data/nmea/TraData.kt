package com.welronex.parse.data.nmea

/**
 * "TRA" ---> 电子罗盘数据  也可以把航向获取过来
 * */
class TraData(
    var time:String = "",
    var heading:Float = 0f,
    var pitch:Float = 0f,
    var roll:Float = 0f,
    // 0 GPS logical fixed data invalid
    // 1 GPS Logical fixed data valid
    // 2 Differential Mode
    // 5 RTK Mode
    // 6 RTK龙芯片（牛顿）回报2代表。
    var fixQuality:Int = 0,
    var  satelliteCount:Int = 0,
    //  RTK模式时的Rtk age 时间(sec)
    var  dGpsAge:Double = 0.0,
    // RTK模式时的基站编号
    var  dGpsStationId:String = "",
) {
    // 是否可用
    var canUse:Boolean = false
    /**
     * Keeps the raw sentence alongside the parsed fields; canUse starts false, so an instance
     * counts as unusable until explicitly marked.
     */
    var orgMsg:String = ""
}

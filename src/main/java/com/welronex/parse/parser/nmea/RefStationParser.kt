/*
 * Extracts a base station's ECEF position, health, type and ID from a REFSTATION log, and adds its
 * WGS84 latitude, longitude and altitude. isAvailable splits the log at ";" into splitData. init
 * then re-splits the second piece on commas, so indexes 0 to 6 address the body fields. Finally
 * parseData reads those fields and calls CoordinateCovert.ecefToWgs84. isAvailable must succeed
 * before init runs.
 */
package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.RefStationData
import com.welronex.parse.parser.BaseParser
import com.welronex.parse.utils.CoordinateCovert

/**
 * 示例：#REFSTATIONA,COM1,0,67.0,FINE,2203,200280.000,00000000,7408;00000000,-1681875.8760,4958125.3709,3561072.1355,0,RTCMV3,"0477"*86ce47e5
 * <1>	基准站 ECEF-X		单位：米
 * <2>	基准站 ECEF-Y		单位：米
 * <3>	基准站 ECEF-Z		单位：米
 * <4>	基准站健康状况		0：没有跟踪到有效卫星，1：跟踪到有效卫星
 * <5>	基准站类型（非RTK状态下均为RTCMV3）
 * <6>	基准站名 ID　　　 默认为局域网的 4 位大写或小写字母
 */
internal class RefStationParser(nmea:String): BaseParser() {
    companion object {
        const val key = "REFSTATION"
        private const val STATION_STATUS = 0
        private const val STATION_X = 1
        private const val STATION_Y = 2
        private const val STATION_Z = 3
        private const val HEALTH = 4
        private const val STATION_TYPE = 5
        private const val STATION_ID = 6
    }

    override val gisData: RefStationData by lazy { RefStationData() }
    override var key: String = RefStationParser.key
    override var demo: String
        = "#REFSTATIONA, COM2, 0, 67.0, FINE, 2203, 364712.000, 90531476, 78792537, 18;00000000,-1706295.304,4997908.679,3565040.086,0,RTCMV3,\"0477\"*509c5c0c"
    /**
     * Turned off for this log, which ends in an eight-hex-digit suffix such as "*86ce47e5" rather
     * than the two-digit form on "$" sentences.
     */
    override var isNeedCheckXor: Boolean = false

    /**
     * Must stay above the init block. Kotlin runs property initializers in declaration order, so a
     * declaration placed below it would reset whatever setParserData left here.
     */
    private var splitData = listOf<String>()

    init {
        setParserData(nmea)
    }

    override fun isSelfMessage(): Boolean = true

    override fun isAvailable(): Boolean {
        if (!super.isAvailable()) return false

        splitData = parserData.split(";")

        // Exactly one ";" is required; a message with none or several is rejected.
        return splitData.size == 2
    }

    override fun init() {
        // With the demo, the body "00000000,-1706295.304,..." makes index 0 the status "00000000"
        // and index 6 "\"0477\"*509c5c0c".
        setSplitList(splitData[1].split(","))
    }

    override fun parseData() {
        gisData.stationStatus = getInt(STATION_STATUS)
        gisData.stationX = getDouble(STATION_X)
        gisData.stationY = getDouble(STATION_Y)
        gisData.stationZ = getDouble(STATION_Z)
        gisData.health = getInt(HEALTH)
        gisData.stnType = getString(STATION_TYPE)
        gisData.stationId = getString(STATION_ID).split("*")[0]

        // ecef坐标转wgs84
        val wgs84 = CoordinateCovert.ecefToWgs84(gisData.stationX, gisData.stationY, gisData.stationZ)
        gisData.latitude = wgs84.first
        gisData.longitude = wgs84.second
        gisData.altitude = wgs84.third

        // Usable requires status and health other than -1, and none of the three ECEF coordinates
        // equal to exactly 0.0.
        gisData.canUse = (gisData.stationStatus != -1) &&
            (gisData.stationX != 0.0 && gisData.stationY != 0.0 && gisData.stationZ != 0.0) &&
            (gisData.health != -1)
    }
}

/*
 * Turns one RMC sentence into RmcData with date, time, latitude, longitude, speed in km/h, course,
 * mode and the A/V status. The constructor feeds setParserData, and parseData reads each field by
 * its fixed comma position. getVariation applies the E/W sign rule to the magnetic variation
 * field.
 */
package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.RmcData
import com.welronex.parse.parser.BaseParser

/**
 * RMC 推荐定位信息格式: $GPRMC,053301.80,A,3109.51193778,N,12118.07589547,E,0.261,107.0,100422,4.9,W,D*3A
 * 					$GPRMC,093736.40,V,,,,,,,071222,,,N*57
 */
internal class RmcParser(nmea:String): BaseParser() {
    /**
     * Indexes count from 0 at "$GPRMC": in the first example, index 9 is the date "100422" and
     * index 12 is the mode "D*3A".
     */
    companion object {
        const val key = "RMC"
        private const val UTC_TIME = 1
        private const val DATA_STATUS = 2
        private const val LATITUDE = 3
        private const val LAT_HEMISPHERE = 4
        private const val LONGITUDE = 5
        private const val LON_HEMISPHERE = 6
        private const val SPEED = 7      //地面速度（节）
        private const val COURSE = 8     //真航向角，过地面航向
        private const val UTC_DATE = 9
        private const val MAG_VARIATION = 10  //磁偏角值
        private const val VAR_HEMISPHERE = 11 //磁偏角方向，E:东；W:西
        private const val MODE = 12           //模式指示
    }

    override val gisData: RmcData by lazy { RmcData() }
    override var key: String = RmcParser.key
    override var demo: String
        = "\$GPRMC,105426.80,A,3109.73768742,N,12118.46987929,E,0.031,142.7,071221,6.2,W,D*25"

    init {
        setParserData(nmea)
    }

    override fun isSelfMessage(): Boolean = true

    override fun parseData() {
        gisData.orgMsg = parserData
        gisData.ymd = getYMDTime(getString(UTC_DATE))
        gisData.time = getHSMTime(getString(UTC_TIME))
        gisData.latitude = getLatitudeValue(getString(LATITUDE), getString(LAT_HEMISPHERE))
        gisData.longitude = getLongitudeValue(getString(LONGITUDE), getString(LON_HEMISPHERE))

        // 结果未被使用
        !gisData.latitude.isNaN() && !gisData.longitude.isNaN()

        // Multiplies knots by 1.85 before rounding, so 0.261 knots gives 0.48285 ahead of
        // getDoubleWithScale.
        gisData.speed = getDoubleWithScale(getDouble(getString(SPEED)) * 1.85) //节转km/h
        gisData.corse = getDoubleWithScale(getDouble(COURSE))
        gisData.mode = getString(MODE).split("*")[0]
        gisData.dataState = getString(DATA_STATUS)

        // Usability rests on time, date and both coordinates; dataState ("A" or "V") is stored but
        // not tested here.
        gisData.canUse = !(gisData.time.isEmpty() || gisData.ymd.isEmpty() ||
            gisData.latitude == 0.0 || gisData.longitude == 0.0)
    }

    /**
     * 提供可选的磁偏差值。这些数字后面总是有一个字母词，表示偏差的正负，
     * 其中E(东)=减值W(西)=添加值，以便将磁性罗盘航向转换为真航向。
     */
    private fun getVariation(): Double {
        val mag = getDouble(MAG_VARIATION)
        // Only "E" with a positive value flips the sign: "4.9,E" gives -4.9, while "4.9,W" or any
        // other letter returns 4.9.
        if ("E" == getString(VAR_HEMISPHERE) && mag > 0) {
            return -mag
        }

        return mag
    }
}

/*
 * Parses one NTR sentence into NtrData, which holds the distance between two antennas as a total
 * length plus north, east and up parts. The constructor passes the text to setParserData.
 * parseData then reads fields 1 to 7 by position and sets canUse from the time and the status
 * field.
 */
package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.NtrData
import com.welronex.parse.parser.BaseParser

/**
 * 格式：$---NTR,<1>,<2>,<3>,<4>,<5>,<6>,<7>*hh<CR><LF>
 * 示例：$GPNTR,061527.00,1,0.000,+0.000,+0.000,+0.000,*40
 *      $GBNTR,085406.00,1,0.000,+0.000,-0.000,+0.000,*42
 *      $GPNTR,034400.00,1,0.000,+0.000,+0.000,+0.000,ABCD*61
 * <1> UTC 时间 or 北京时间，格式：hhmmss
 * <2> 位置解状态，0：无效； 1：有效；2：固定解；
 * <3> 双天线距离，单位：米
 * <4> 双天线距离 north（北），单位：米
 * <5> 双天线距离 east（东），单位：米
 * <6> 双天线距离 up（天），单位：米
 * <7> 差分基站名称，即RTK模式下，移动站对应的基站名称（局域网或者局域网+服务器登录模式），
 *      默认为空，格式：4位大写或小写字母
 */
internal class NtrParser(nmea:String): BaseParser() {
    companion object {
        const val key = "NTR"
        private const val UTC_TIME = 1
        private const val DATA_STATUS = 2
        private const val DISTANCE = 3
        private const val N_DISTANCE = 4
        private const val E_DISTANCE = 5
        private const val U_DISTANCE = 6
        private const val DiffStationId = 7
    }

    override val gisData: NtrData by lazy { NtrData() }
    override var key: String = NtrParser.key
    override var demo: String = "\$GPNTR,061527.00,1,0.000,+0.000,+0.000,+0.000,*40"

    init {
        setParserData(nmea)
    }

    override fun isSelfMessage(): Boolean = true

    override fun parseData() {
        gisData.orgMsg = parserData
        gisData.time = getHSMTime(getString(UTC_TIME))
        // The status field (0 invalid, 1 valid, 2 fixed, per the format above) is stored as
        // fixQuality, and canUse below rejects only -1.
        gisData.fixQuality = getInt(DATA_STATUS)
        gisData.distance = getDouble(DISTANCE)
        gisData.nDistance = getDouble(N_DISTANCE)
        gisData.eDistance = getDouble(E_DISTANCE)
        gisData.uDistance = getDouble(U_DISTANCE)
        // Field 7 ends in the checksum and may be blank: ",*40" yields "" and "ABCD*61" yields
        // "ABCD".
        gisData.diffStationId = getString(DiffStationId).split("*")[0]

        gisData.canUse = (gisData.time.isNotEmpty()) && (gisData.fixQuality != -1)
    }
}

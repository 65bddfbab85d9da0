package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.TraData
import com.welronex.parse.parser.BaseParser

/**
 * 格式：$---TRA,<1>,<2>,<3>,<4>,<5>,<6>,<7>,<8>*hh<CR><LF>
 * 示例：$GPTRA,123815.50,188.43,79.43,0.00,4,35,0.00,0000*7A
 * <1> UTC 时间 hhmmss
 * <2> Heading 航向，单位:°
 * <3> Pitch 俯仰角，单位:°
 * <4> Roll 横滚角，单位:°
 * <5> Fix quality 定位质量因子 0 = not fix 未定位; 1 = Single point mode，
 *      单点模式; 2 = Doppler mode,多普勒模式; 3 = Differential mode,码差分模式;
 *      4 = Carrier phase mode, 载波相位模式,RTK 状态
 * <6> Satellite in use 参与计算卫星的个数 00~12
 * <7> DGPS data age 差分基站的更新龄期,单位:s;
 *      "0.0" 未收到差分数据或定位模式为单点模式
 * <8> Differential station ID 差分基站 ID：未差分“0000”;
 *         单点定位模式,数据为 ID 号，默认局域网下的 ID 为: 0000
 */
internal class TraParser(nmea:String): BaseParser() {
    /**
     * Index 0 is the sentence tag; the station ID at 8 is the last field and carries the checksum.
     */
    companion object {
        const val key = "TRA"
        private const val UTC_TIME = 1
        private const val HEADING = 2
        private const val PITCH = 3
        private const val ROLL = 4
        private const val FIX_QUALITY = 5
        private const val SATELLITES_IN_USE = 6
        private const val DGPS_AGE = 7
        private const val DGPS_STATION_ID = 8
    }

    override val gisData: TraData by lazy { TraData() }
    override var key: String = TraParser.key
    override var demo: String = "\$GPTRA,123815.50,188.43,79.43,0.00,4,35,0.00,0000*7A"

    init {
        setParserData(nmea)
    }

    override fun isSelfMessage(): Boolean = true

    override fun parseData() {
        gisData.orgMsg = parserData
        gisData.time = getHSMTime(getString(UTC_TIME))
        gisData.heading = getFloat(HEADING)
        gisData.pitch = getFloat(PITCH)
        gisData.roll = getFloat(ROLL)
        gisData.fixQuality = getInt(FIX_QUALITY)
        // The header documents 00~12 satellites, but the sample reports 35, so no range is
        // enforced here.
        gisData.satelliteCount = getInt(SATELLITES_IN_USE)
        gisData.dGpsAge = getDouble(DGPS_AGE)
        // The "*" split removes the checksum, leaving an ID such as "0000".
        gisData.dGpsStationId = getString(DGPS_STATION_ID).split("*")[0]

        // Usable requires a parsed time and a fix quality other than -1; a quality of 0 (not
        // fixed) still passes.
        gisData.canUse = (gisData.time.isNotEmpty()) && (gisData.fixQuality != -1)
    }
}

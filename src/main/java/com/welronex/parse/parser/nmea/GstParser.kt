/*
 * Parses a GST sentence into GstData by reading fields at fixed positions. The UTC field goes
 * through getHSMTime. The last field has its checksum cut off before conversion, and canUse
 * depends only on the time.
 */
package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.GstData
import com.welronex.parse.parser.BaseParser

/**
 * 格式：$---GST,<1>,<2>,<3>,<4>,<5>,<6>,<7>,<8>*hh<CR><LF>
 * <1> UTC 时间 hhmmss.ss
 * <2> 伪距残差均方根
 * <3> 误差椭圆长半轴标准差，单位：米
 * <4> 误差椭圆短半轴标准差，单位：米
 * <5> 误差椭圆长半轴方向，单位：°
 * <6> 纬度标准差，单位：米
 * <7> 经度标准差，单位：米
 * <8> 高程标准差，单位：米
 */
internal class GstParser(nmea: String) : BaseParser() {
    /**
     * Index 0 is the sentence tag; the altitude error at 8 is the last field and carries the checksum.
     */
    companion object {
        const val key = "GST"
        private const val UTC_TIME = 1
        private const val RMS = 2
        private const val MAJOR_ERROR = 3
        private const val MINOR_ERROR = 4
        private const val ORIENTATION = 5
        private const val LAT_ERROR = 6
        private const val LON_ERROR = 7
        private const val ALT_ERROR = 8
    }

    override val gisData: GstData by lazy { GstData() }
    override var key: String = GstParser.key
    /**
     * In this sample, index 1 is "024603.00" and index 8 is "22.0*58".
     */
    override var demo: String = "\$GPGST,024603.00,3.2,6.6,4.7,47.3,5.8,5.6,22.0*58"

    init {
        setParserData(nmea)
    }

    /**
     * Accepts any text handed to it. The class has no isAvailable override to check the field
     * count.
     */
    override fun isSelfMessage(): Boolean = true

    override fun parseData() {
        gisData.orgMsg = parserData
        gisData.time = getHSMTime(getString(UTC_TIME))
        gisData.rms = getDouble(RMS)
        gisData.majorError = getDouble(MAJOR_ERROR)
        gisData.minorError = getDouble(MINOR_ERROR)
        gisData.orientation = getDouble(ORIENTATION)
        gisData.latitudeError = getDouble(LAT_ERROR)
        gisData.longitudeError = getDouble(LON_ERROR)
        // Splitting on '*' turns the demo's "22.0*58" into "22.0" before conversion.
        gisData.altitudeError = getDouble(getString(ALT_ERROR).split("*")[0])
        // The error values are not checked, so a sentence with a time but empty error fields still
        // counts as usable.
        gisData.canUse = gisData.time.isNotEmpty()
    }
}

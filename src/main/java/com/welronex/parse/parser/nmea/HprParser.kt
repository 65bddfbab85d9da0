/*
 * Reads one HPR sentence into an HprData record. The constructor passes the raw text to
 * setParserData. parseData then copies the time, heading, pitch, roll, fix quality, satellite
 * count, differential age and station ID from fixed comma positions.
 */
package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.HprData
import com.welronex.parse.parser.BaseParser

/**
 * 示例：$GNHPR,075120.00,066.64,-79.44,000.00,4,35,0.00,0999*46
 *       $GNHPR,075120.00,052.45,-78.85,000.00,4,35,0.00,0999*4B
 *       $GPHPR,123815.50,188.43,79.43,000.00,4,35,0.00,0000*7E
 *       $PTNL,PBN,075139.00,3.42,N,113.6885688893,E,45.871,M,0.195,-0.000,234.085,M,,,,4,7,2.562,0.017,G,,,,T,E,,,,C,2.2,M,2.2,M,1.0,M,07,W*75
 */
internal class HprParser(nmea:String) : BaseParser() {
    /**
     * Indexes count from 0 at the "$GNHPR" tag, so in "$GNHPR,075120.00,066.64,-79.44,..." index 2
     * is the heading 066.64 and index 3 is the pitch -79.44.
     */
    companion object {
        const val key = "HPR"
        private const val UTC_TIME = 1
        private const val HEADING = 2
        private const val PITCH = 3
        private const val ROLL = 4
        private const val FIX_QUALITY = 5
        private const val SATELLITES_NUM = 6
        private const val DGPS_AGE = 7
        private const val DGPS_STATION_ID = 8
    }

    override val gisData: HprData by lazy { HprData() }
    override var key: String = HprParser.key
    override var demo: String = "\$GNHPR,075120.00,066.64,-79.44,000.00,4,35,0.00,0999*46"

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
        gisData.satelliteNum = getInt(SATELLITES_NUM)
        gisData.dGpsAge = getDouble(DGPS_AGE)
        // The last field carries the checksum, so "0999*46" is cut at "*" to keep "0999".
        gisData.dGpsStationId = getString(DGPS_STATION_ID).split("*")[0]

        // A record counts as usable only with a non-empty time and a fix quality other than -1.
        gisData.canUse = gisData.time.isNotEmpty() && gisData.fixQuality != -1
    }
}

/*
 * Parses a BESTPOS2A log. isAvailable splits the text on ';' into splitData, and init then reads
 * splitData[1]. init therefore relies on isAvailable having returned true first, because the empty
 * initial list has no index 1. parseData reads the body fields by index into the lazily created
 * BestPosData. It also derives sumHeight and sets canUse from the solution status.
 */
package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.BestPosData
import com.welronex.parse.parser.BaseParser

/**
 * Parses a BESTPOS2A log: header and body are split on ';', and body fields are indexed from 0.
 * 格式：#BESTPOS2A,<header>;<解状态>,<定位类型>,纬度,经度,高程,高程异常,坐标系,纬度σ,经度σ,高程σ,
 *      基站ID,差分龄期,解龄期,跟踪卫星数,解算卫星数,...*crc
 */
internal class BestPosParser(nmea: String) : BaseParser() {
    companion object {
        const val key: String = "BESTPOS"

        private const val SOLSTAT = 0
        private const val POSTYPE = 1
        private const val LATITUDE = 2
        private const val LONGITUDE = 3
        private const val HEIGHT = 4
        private const val UNDULATION = 5
        private const val DATUM = 6
        private const val LAT_STDDEV = 7
        private const val LON_STDDEV = 8
        private const val HEIGHT_STDDEV = 9
        private const val STN_ID = 10
        private const val DIFF_AGE = 11
        private const val SOL_AGE = 12
        private const val SVS = 13
        /**
         * The "*crc" sits on the last body field, well past SOL_SVS, so none of these reads meets
         * it.
         */
        private const val SOL_SVS = 14
    }

    /**
     * The log ends in an eight-hex-digit checksum after '*', not a two-digit NMEA XOR, so only the
     * CRC check is turned on.
     */
    override var isNeedCheckXor: Boolean = false

    override var isNeedCheckCrc: Boolean = true

    private var splitData: List<String> = listOf()

    /**
     * Splitting this sample's body gives SOL_COMPUTED at index 0, NARROW_INT at 1 and "0477" at
     * 10.
     */
    override var demo: String =
        "#BESTPOS2A,COM1,0,55.0,FINE,2207,444395.400,00000000,0000,18;SOL_COMPUTED,NARROW_INT,31.16286288,121.30740116,23.7386,11.1703,WGS84,0.0102,0.0089,0.0213,\"0477\",1.000,0.000,33,29,29,21,00,00,00,33*b35e88b2"

    override var key: String = BestPosParser.key

    override val gisData: BestPosData by lazy {
        BestPosData()
    }

    init {
        setParserData(nmea)
    }

    override fun isSelfMessage(): Boolean {
        // Returns true for any text. The ';' count in isAvailable is what rejects foreign input.
        return true
    }

    override fun isAvailable(): Boolean {
        if (!super.isAvailable()) return false
        splitData = parserData.split(";")
        // It must split into exactly two parts: no ';' or a second ';' rejects the message. This
        // keeps splitData[1] in range for init.
        return splitData.size == 2
    }

    override fun init() {
        // Only the body fields are kept, so the index constants count from the solution status,
        // not from the header.
        setSplitList(splitData[1].split(","))
    }

    override fun parseData() {
        gisData.orgMsg = parserData
        gisData.sloStat = getString(SOLSTAT)
        gisData.posType = getString(POSTYPE)
        gisData.latitude = getDouble(LATITUDE)
        gisData.longitude = getDouble(LONGITUDE)
        gisData.altitude = getDouble(HEIGHT)
        gisData.geoHeight = getDouble(UNDULATION)
        // Altitude plus undulation. For the demo, 23.7386 + 11.1703 = 34.9089.
        gisData.sumHeight = gisData.altitude + gisData.geoHeight
        gisData.coord = getString(DATUM)
        gisData.latitudeError = getDouble(LAT_STDDEV)
        gisData.longitudeError = getDouble(LON_STDDEV)
        gisData.altitudeError = getDouble(HEIGHT_STDDEV)
        gisData.stnId = getString(STN_ID)
        gisData.diffAge = getDouble(DIFF_AGE)
        gisData.solAge = getDouble(SOL_AGE)
        gisData.satellites = getInt(SVS)
        gisData.solSatellites = getInt(SOL_SVS)
        // Any other status still fills every field but marks the data as unusable.
        gisData.canUse = gisData.sloStat == "SOL_COMPUTED"
    }
}

/*
 * Turns one GGA sentence string into a GgaData. The constructor hands the text to BaseParser, and
 * parseData reads the comma fields by their position constants. It fills in position, heights, UTC
 * time, fix quality, satellite count and DGPS values, then decides canUse.
 */
package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.GgaData
import com.welronex.parse.parser.BaseParser

class GgaParser(nmea: String) : BaseParser() {
    companion object {
        const val key: String = "GGA"

        private const val UTC_TIME = 1
        private const val LATITUDE = 2
        private const val LAT_HEMISPHERE = 3
        private const val LONGITUDE = 4
        private const val LON_HEMISPHERE = 5
        private const val FIX_QUALITY = 6
        private const val SATELLITES_IN_USE = 7
        private const val HORIZONTAL_DILUTION = 8
        private const val ALTITUDE = 9
        private const val ALTITUDE_UNITS = 10
        private const val GEO_HEIGHT = 11
        private const val HEIGHT_UNITS = 12
        private const val DGPS_AGE = 13
        private const val DGPS_STATION_ID = 14

    }

    override var demo: String = "\$GPGGA,120037.70,3109.77217289,N,12118.44406940,E,1,05,5.0,23.7386,M,11.1703,M,,*5A"

    override var key: String = GgaParser.key

    override val gisData: GgaData by lazy {
        GgaData()
    }

    init {
        setParserData(nmea)
    }

    override fun isSelfMessage(): Boolean {
        // Accepts any input without checking the sentence type.
        return true
    }

    override fun parseData() {
        gisData.orgMsg = parserData
        gisData.latitude = getLatitudeValue(getString(LATITUDE), getString(LAT_HEMISPHERE))
        gisData.longitude =
            getLongitudeValue(getString(LONGITUDE), getString(LON_HEMISPHERE))
        gisData.altitude = getDouble(ALTITUDE)
        gisData.geoHeight = getDouble(GEO_HEIGHT)
        // localH and sumHeight both get altitude plus geoid height; with the demo's 23.7386 and
        // 11.1703 each is 34.9089.
        gisData.localH = gisData.altitude + gisData.geoHeight
        gisData.sumHeight = gisData.altitude + gisData.geoHeight
        gisData.time = getHSMTime(getString(UTC_TIME))
        gisData.fixQuality = getInt(FIX_QUALITY)
        gisData.satelliteCount = getInt(SATELLITES_IN_USE)
        gisData.horizontalDOP = getDouble(HORIZONTAL_DILUTION)
        gisData.dGpsAge = getDouble(DGPS_AGE)
        // The last field carries the *hh checksum, so only the text before * is kept as the
        // station id.
        gisData.dGpsStationId = getString(DGPS_STATION_ID).split("*")[0]
        // A fix counts as usable only when latitude and longitude are non-zero and fix quality and
        // satellite count are not -1.
        gisData.canUse = gisData.latitude != 0.0
                && gisData.longitude != 0.0
                && gisData.fixQuality != -1
                && gisData.satelliteCount != -1
    }
}

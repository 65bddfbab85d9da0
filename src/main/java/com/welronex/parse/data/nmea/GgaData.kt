/*
 * Holds one position fix in mutable fields, with coordinates, time, quality, satellite count and
 * dilution.
 */
package com.welronex.parse.data.nmea

data class GgaData(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var altitude: Double = 0.0,
    var geoHeight: Double = 0.0,
    var dGpsAge: Double = 0.0,
    var dGpsStationId: String = "",
    var time: String = "",
    var fixQuality : Int = -1,
    var satelliteCount : Int = -1,
    var horizontalDOP : Double = 0.0,
    var sumHeight: Double = 0.0,
){
    /**
     * As a body property, this and those below are ignored by equals and copy.
     */
    var canUse: Boolean = false

    var localH: Double = 0.0
    var localX: Double = 0.0
    var localY: Double = 0.0
    var orgMsg: String = ""
}

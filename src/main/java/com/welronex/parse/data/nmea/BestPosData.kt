/*
 * Holds one position solution in mutable fields with blank or zero defaults: coordinates, error
 * terms, station and ages, and satellite counts.
 */
package com.welronex.parse.data.nmea

data class BestPosData (
    var sloStat: String = "",
    var posType: String = "",

    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var altitude: Double = 0.0,
    var geoHeight: Double = 0.0,
    var coord: String = "",

    var altitudeError: Double = 0.0,
    var latitudeError: Double = 0.0,
    var longitudeError: Double = 0.0,
    var dopV: Double = 0.0,
    var stnId: String = "",
    var diffAge: Double = 0.0,
    var solAge: Double = 0.0,
    var satellites: Int = 0,
    var solSatellites: Int = 0,
    var sumHeight: Double = 0.0,
    ){
    /**
     * Body properties like this and those below stay out of equals, hashCode, toString and copy,
     * and copy resets them to their defaults.
     */
    var canUse: Boolean = false

    var localH: Double = 0.0
    var localX: Double = 0.0
    var localY: Double = 0.0
    var orgMsg: String = ""
}

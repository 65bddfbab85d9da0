/*
 * Computes the haversine great-circle distance in metres between two latitude/longitude points
 * given in degrees, on a sphere of radius 6371 km.
 */
package com.welronex.netlib.net.utils

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object LocationUtils {
    //计算两点距离
    fun distance(fromLat: Double, fromLon: Double, toLat: Double, toLon: Double): Double {
        val radius = 6371 // 地球半径
        val deltaLatitude = Math.toRadians(toLat - fromLat)
        val deltaLongitude = Math.toRadians(toLon - fromLon)
        val a = sin(deltaLatitude / 2) * sin(deltaLatitude / 2) +
                cos(Math.toRadians(fromLat)) * cos(Math.toRadians(toLat)) *
                sin(deltaLongitude / 2) * sin(deltaLongitude / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        // Kilometres become metres, and squaring then rooting only takes the absolute value. For
        // example, one degree of latitude gives about 111195 m.
        return sqrt((radius * c * 1000).pow(2.0))
    }
}

/*
 * Converts WGS84 geodetic coordinates to Earth-centred Cartesian X/Y/Z and back, using hard-coded
 * WGS84 constants. The argument and result orders differ: wgs84ToEcef takes longitude first, while
 * ecefToWgs84 returns latitude first. The reverse direction uses a single closed-form step with no
 * iteration.
 */
package com.welronex.parse.utils

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Transformation tools for BLH to ECEF in WGS84 and ECEF to BLH in WGS84.
 * All coordinate systems are right handed Cartesian coordinates.
 */
object CoordinateCovert {
    fun wgs84ToEcef(
        longitude: Double, //经度
        latitude: Double,  // 纬度
        height: Double     // 高程
    ): Triple<Double, Double, Double> {
        val a = 6378137.0
        // This is the first eccentricity squared of WGS84.
        val e1sq = 6.6943799901975848e-3
        //卯酉圈曲率半径
        val rn = a / sqrt(1 - e1sq * sin(latitude * PI / 180.0) * sin(latitude * PI / 180.0))
        val x = (rn + height) * cos(latitude * PI / 180.0) * cos(longitude * PI / 180.0)
        val y = (rn + height) * cos(latitude * PI / 180.0) * sin(longitude * PI / 180.0)
        // 短半轴平方 / 长半轴平方
        val z = (4.040829998465916E13 * rn / 4.0680631590769E13 + height) * sin(latitude * PI / 180.0)
        return Triple(x, y, z)
    }

    fun ecefToWgs84(x: Double, y: Double, z: Double): Triple<Double, Double, Double> {
        // 第一偏心率
        val A = Math.sqrt(0.006694379990141124)
        // 第二偏心率
        val B = Math.sqrt(0.006739496742276239)
        val P = Math.sqrt(x * x + y * y)
        // theta is an auxiliary angle formed from z scaled by the semi-major axis and P scaled by
        // the semi-minor axis.
        val theta = Math.atan2(z * 6378137.0, P * 6356752.31424518)
        val N = Math.atan2(y, x)
        val lat_1 = z + B * B * 6356752.31424518 * Math.pow(
            Math.sin(theta),
            3.0
        )
        val lat_2 = P - A * A * 6378137.0 * Math.pow(
            Math.cos(theta),
            3.0
        )
        // Latitude comes from one corrected atan2, and longitude comes directly from atan2(y, x).
        val b_1 = Math.atan2(lat_1, lat_2)
        val v = 6378137 / Math.sqrt(
            1 - A * A * Math.pow(Math.sin(b_1), 2.0)
        )
        // The height uses P / cos(latitude), which grows without bound as the latitude approaches
        // ±90°.
        val H = P / Math.cos(b_1) - v
        val latitude = b_1 * 180 / Math.PI
        val longitude = N * 180 / Math.PI
        // Angles are returned in degrees and the height in metres.
        return Triple(latitude, longitude, H)
    }


}

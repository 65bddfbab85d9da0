/*
 * Converts between geodetic latitude/longitude and transverse Mercator style north/east plane
 * coordinates on an ellipsoid that defaults to WGS84. Both public methods read projection
 * parameters from the shared mutable `config`. The forward path goes latLonToPlane → utmB2x, and
 * the inverse path goes planeToLatLon → utmX2b. The forward call fills in a missing central
 * meridian, so an inverse call gives matching results only after that has happened or after
 * `config` has been set by hand. Height is never transformed; it is copied straight into the
 * result.
 */
package com.welronex.parse.shadow

import com.welronex.parse.utils.Wgs84ToUtm.getMid2
import java.math.BigDecimal
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * 经纬度与平面坐标互相转换
 */
object Utm {
    /**
     * This is a single process-wide instance. Changing or replacing it affects every later call
     * from any caller.
     */
    var config = ConfigInf()

    /**
     * @param lat 纬度
     * @param lon 经度
     * @param height 椭球大地高
     * @param semiMajorAxis 椭球长半轴
     * @param oblateNess 椭球的扁率分母倒数 扁率：1/298.2572236
     */
    fun latLonToPlane(
        lat: Double,
        lon: Double,
        height: Double,
        semiMajorAxis: Double = 6378137.0,
        oblateNess: Double = 298.2572236
    ): Triple<Double, Double, Double> {
        // A value of 0.0 means "not set", so the meridian comes from the first longitude projected
        // and stays fixed for all later points, including points in other zones. A true 0°
        // meridian cannot be told apart from the unset state.
        if (0.0 == config.centralMeridian)
            config.centralMeridian = getMid2(lon)
        //转换为平面坐标
        val neB2L = utmB2x(
            semiMajorAxis, oblateNess,
            config.centralMeridian,
            config.centralLatitude,
            config.northwardNumber,
            config.eastwardNumber,
            lat,
            lon
        )
        // The result order is (north, east, height).
        return Triple(neB2L.first, neB2L.second, height)
    }

    private fun getMid(mid: Double): Double {
        return BigDecimal(mid).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * @param x   ENU坐标 x--northward
     * @param y   ENU坐标 y--eastward
     * @param z   ENU坐标 高程
     * @param semiMajorAxis 椭球长半轴
     * @param oblateNess 椭球的扁率分母倒数 扁率：1/298.2572236
     */
    fun planeToLatLon(
        x: Double,
        y: Double,
        z: Double,
        semiMajorAxis: Double = 6378137.0,
        oblateNess: Double = 298.2572236
    ): Triple<Double, Double, Double> {
        //平面坐标转换为经纬度
        val neX2B = utmX2b(
            semiMajorAxis, oblateNess,
            z,
            config.centralLatitude,
            x, y,
            config.centralMeridian,
            config.northwardNumber,
            config.eastwardNumber
        )
        // The result order is (latitude, longitude, height), in degrees, with z passed through.
        return Triple(neX2B.first, neX2B.second, z)
    }

    private fun utmB2x(
        semiMajorAxis: Double,
        oblateNess: Double,
        centralMeridian: Double,
        centralLatitude: Double,
        northwardNumber: Double,
        eastwardNumber: Double,
        lat: Double,
        long: Double
    ): Pair<Double, Double>/*N,E*/ {
        // f is the flattening, e2 the first eccentricity squared and ee2 the second. With the
        // default 298.2572236, e2 ≈ 0.0066944.
        val f = 1.0 / oblateNess
        val e2 = 2.0 * f - f * f
        val ee2 = e2 / (1.0 - e2)
        // The +180 shift, together with the wrap in `a`, brings the longitude into [-180, 180)
        // when long ≥ -180. For example, 190 → 370 → 370 - 360 - 180 = -170.
        val l = long + 180.0
        val lat0 = centralLatitude * PI / 180.0
        val radLat = lat * PI / 180.0
        val n = semiMajorAxis / sqrt(1 - e2 * sin(radLat) * sin(radLat))
        val t = tan(radLat) * tan(radLat)
        val c = ee2 * cos(radLat) * cos(radLat)
        // This is the longitude difference from the central meridian in radians, multiplied by
        // cos(lat).
        val a =
            cos(radLat) * ((l - (l / 360).toInt() * 360 - 180) * PI / 180 - PI * centralMeridian / 180)
        // Gives the meridian arc length from the equator to lat, using a series in e2.
        val m =
            semiMajorAxis * ((1.0 - e2 / 4.0 - 3.0 * e2 * e2 / 64.0 - 5.0 * e2 * e2 * e2 / 256.0) * radLat -
                    (3.0 * e2 / 8.0 + 3.0 * e2 * e2 / 32.0 + 45.0 * e2 * e2 * e2 / 1024.0) * sin(
                2.0 * radLat
            ) +
                    (15.0 * e2 * e2 / 256.0 + 45.0 * e2 * e2 * e2 / 1024.0) * sin(
                4.0 * radLat
            ) -
                    (35.0 * e2 * e2 * e2 / 3072.0) * sin(6.0 * radLat))
        // Uses the same series at the central latitude. Subtracting it below makes the northing
        // relative to that origin.
        val m0 =
            semiMajorAxis * ((1.0 - e2 / 4.0 - 3.0 * e2 * e2 / 64.0 - 5.0 * e2 * e2 * e2 / 256.0) * lat0 -
                    (3.0 * e2 / 8.0 + 3.0 * e2 * e2 / 32.0 + 45.0 * e2 * e2 * e2 / 1024.0) * sin(
                2.0 * lat0
            ) +
                    (15.0 * e2 * e2 / 256.0 + 45.0 * e2 * e2 * e2 / 1024.0) * sin(
                4.0 * lat0
            ) -
                    (35.0 * e2 * e2 * e2 / 3072.0) * sin(6.0 * lat0))
        // The series runs up to a⁶. The multiplier is 1.0, so no scale factor is applied before
        // northwardNumber is added.
        val north = (m - m0 + tan(radLat) * n * (a * a / 2.0 +
                (5.0 - t + 9.0 * c + 4.0 * c * c) * a * a * a * a / 24.0 +
                (61.0 - 58.0 * t + t * t + 600.0 * c - 330.0 * ee2) * a * a * a * a * a * a / 720.0)) * 1.0 +
                northwardNumber
        // With the default eastwardNumber of 500000, a point on the central meridian (a = 0) gets
        // east = 500000.
        val east =
            n * 1.0 * (a + (1.0 - t + c) * a * a * a / 6.0 + (5.0 - 18.0 * t + t * t + 72.0 * c - 58.0 * ee2) * a * a * a * a * a / 120.0) +
                    eastwardNumber

        return Pair(north, east)
    }

    private fun utmX2b(
        semiMajorAxis: Double,
        oblateNess: Double,
        height: Double,
        centralLatitude: Double,
        x: Double,
        y: Double,
        centralMeridian: Double,
        northwardNumber: Double,
        eastwardNumber: Double
    ): Triple<Double, Double, Double> {
        // Angles are converted to radians for the series; the result is converted back to degrees
        // at the end.
        val lat0 = CoordUtils.du2hu(centralLatitude);
        val l0 = CoordUtils.du2hu(centralMeridian);
        //原点加常数移去
        val x1 = x - northwardNumber;
        val y1 = y - eastwardNumber;
        //椭球第一偏心率平方
        val e1s = 1.0 - (1.0 - 1.0 / oblateNess).pow(2.0);
        //计算椭球第二偏心率平方
        val e2s = e1s / (1.0 - e1s);
        //计算M0
        val m01 = 1.0 - e1s / 4.0 - 3.0 * e1s.pow(2.0) / 64.0 - 5.0 * e1s.pow(3.0) / 256.0;
        // These are the same arc-length coefficients as in utmB2x, here with e1s in place of e2.
        val m02 = 3.0 * e1s / 8.0 + 3.0 * e1s.pow(2.0) / 32.0 + 45.0 * e1s.pow(3.0) / 1024.0;
        val m03 = 15.0 * e1s.pow(2.0) / 256.0 + 45.0 * e1s.pow(3.0) / 1024.0;
        val m04 = 35.0 * e1s.pow(3.0) / 3072.0;
        val m0 =
            semiMajorAxis * (m01 * lat0 - m02 * sin(2.0 * lat0) + m03 * sin(4.0 * lat0) - m04 * sin(6.0 * lat0));
        //计算底点纬度B1
        val mu = (m0 + x1) / (semiMajorAxis * (1.0 - e1s / 4.0 - 3.0 * e1s.pow(2.0) / 64.0 - 5.0 * e1s.pow(3.0) / 256.0));
        // e1 is computed from e1s and drives the series that turns mu into the footpoint latitude
        // pi1.
        val e1 = (1.0 - sqrt(1.0 - e1s)) / (1.0 + sqrt(1.0 - e1s));
        val pi1 = mu + (3.0 * e1 / 2.0 - 27.0 * e1.pow(3.0) / 32.0) * sin(2.0 * mu) + (21.0 * e1.pow(2.0) / 16.0 - 55.0 * e1.pow(4.0) / 32.0) * sin(
            4.0 * mu
        ) + 151.0 * e1.pow(3.0) / 96.0 * sin(6.0 * mu) + 1097.0 * e1.pow(4.0) / 512.0 * sin(8.0 * mu);
        //子午圈曲率半径
        val r = semiMajorAxis * (1.0 - e1s) / (1.0 - e1s * sin(pi1).pow(2.0)).pow(1.5);
        //卯酉圈曲率半径
        val n = semiMajorAxis / sqrt(1.0 - e1s * sin(pi1).pow(2.0));
        //计算参数
        val t1 = tan(pi1).pow(2.0);
        val t2 = t1.pow(2.0);
        val c1 = e2s * cos(pi1).pow(2.0);
        val c2 = c1.pow(2.0);
        // The easting divided by the prime-vertical radius at the footpoint is the expansion
        // variable for both corrections below.
        val d = y1 / n;
        //计算从底点纬度到大地纬度、大地经度
        //计算从底点纬度到大地纬度
        val bE1 =
            d.pow(2.0) / 2.0 - (5.0 + 3.0 * t1 + 10.0 * c1 - 4.0 * c2 - 9.0 * e2s) * d.pow(4.0) / 24.0 + (61.0 + 90.0 * t1 + 298.0 * c1 + 45.0 * t2 - 252.0 * e2s - 3.0 * c2) * d.pow(
                6.0
            ) / 720.0;
        // Latitude is found by subtracting a correction from the footpoint latitude. When y1 = 0,
        // d = 0 and the latitude equals pi1.
        val bE = pi1 - n * tan(pi1) / r * bE1;
        //计算从底点纬度到大地经度
        val lE1 = d - (1.0 + 2.0 * t1 + c1) * d.pow(3.0) / 6.0 + (5.0 - 2.0 * c1 + 28.0 * t1 - 3.0 * c2 + 8.0 * e2s + 24.0 * t2) * d.pow(
            5.0
        ) / 120.0;
        // When y1 = 0, the longitude equals the central meridian.
        val lE = l0 + lE1 / cos(pi1);
        return Triple(CoordUtils.hu2du(bE), CoordUtils.hu2du(lE), height);
    }
}

/*
 * Converts angles between degrees and radians and finds a six-degree zone number from a longitude.
 */
package com.welronex.parse.shadow

import kotlin.math.floor

object CoordUtils {
    // 根据经纬度计算度带
    fun getZone(lon: Double): Double {
        // For example, lon 117 gives floor(297 / 6) + 1 = 50, and lon -180 gives zone 1.
        return floor((lon + 180) / 6) + 1;
    }

    fun du2hu(du: Double): Double {
        return du * (Math.PI / 180);
    }

    fun hu2du(hu: Double): Double {
        return hu / Math.PI * 180;
    }
}

/*
 * Pairs a satellite count with a SatelliteInfoData list; nothing here keeps the count equal to the
 * list size.
 */
package com.welronex.parse.data.bytes

import com.welronex.parse.model.SatelliteInfoData

import java.util.ArrayList

class SatInfoData(
    /* 卫星数 */
    var satelliteCount: Int = 0,
    /* 卫星信息 */
    var satelliteInfoList: ArrayList<SatelliteInfoData> = ArrayList<SatelliteInfoData>()
)

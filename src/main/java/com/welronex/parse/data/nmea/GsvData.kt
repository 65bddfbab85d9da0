package com.welronex.parse.data.nmea

import com.welronex.parse.model.SatelliteInfoData

/**
 * "GSV" ---> 可见卫星信息，每条语句最多四颗卫星
 */
data class GsvData(
    // 可见卫星数
    var satelliteCount: Int = -1,
    // 本条语句中的卫星
    var satelliteInfoList: ArrayList<SatelliteInfoData> = ArrayList(),
) {
    // 是否可用
    var canUse: Boolean = false
    // 原始消息
    var orgMsg: String = ""
}

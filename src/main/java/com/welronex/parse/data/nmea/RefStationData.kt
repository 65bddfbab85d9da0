package com.welronex.parse.data.nmea

/**
 * "REFSTATION" ---> 基准站 ECEF 坐标及其 WGS84 经纬度
 */
data class RefStationData(
    var stationStatus: Int = -1,
    // 基准站 ECEF 坐标，单位：米
    var stationX: Double = 0.0,
    var stationY: Double = 0.0,
    var stationZ: Double = 0.0,
    // 基准站健康状况
    var health: Int = -1,
    // 基准站类型
    var stnType: String = "",
    // 基准站名 ID
    var stationId: String = "",
    // 由 ECEF 换算的 WGS84 纬度、经度、大地高
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var altitude: Double = 0.0,
) {
    // 是否可用
    var canUse: Boolean = false
}

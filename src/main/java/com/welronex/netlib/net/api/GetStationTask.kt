/*
 * Fetches stations near a point and passes the response through StationMapFlow with the point and
 * distance, then hands the results to the success callback through StationCollector.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.BaseStation

/**
 * Description: 获取采集站数据的任务
 */
class GetStationTask(
    private val lat: Double,
    private val lon: Double,
    private val service: MobileService,
    private val distance: Double,
    private val mSuccess: (List<BaseStation>) -> Unit
) {
    suspend fun run() {
        // Only lat and lon go into the request, while distance is used later by StationMapFlow.
        val param = HashMap<String, Any>()
        param["lat"] = lat
        param["lon"] = lon
        val source = service.api.getStation(param)
        val sourceAfterMap = StationMapFlow(source,lat,lon,distance)
        val collector = StationCollector(mSuccess)
        sourceAfterMap.collect(collector)
    }
}

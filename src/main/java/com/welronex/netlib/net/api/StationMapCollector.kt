/*
 * Narrows base stations to those near the reference point held by StationMapFlow before passing
 * them on to the wrapped collector.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.BaseStation
import com.welronex.netlib.net.utils.LocationUtils
import kotlinx.coroutines.flow.FlowCollector

internal class StationMapCollector(
    private val collector: FlowCollector<List<BaseStation>>,
    private val outer: StationMapFlow
) : FlowCollector<List<BaseStation?>> {


    override suspend fun emit(value: List<BaseStation?>) {
        // Null entries are dropped, and each station's distance field is set in place on the
        // original object. Stations at or beyond outer.distance are removed, and the rest are
        // sorted nearest first. An empty list is still emitted.
        val list = value
            .filterNotNull()
            .map {
                it.apply {
                    distance = LocationUtils.distance(
                        outer.lat, outer.lon, it.lat, it.lon
                    )
                }
            }
            .filter {
                it.distance < outer.distance
            }
            .sortedBy {
                it.distance
            }
        collector.emit(list)
    }
}

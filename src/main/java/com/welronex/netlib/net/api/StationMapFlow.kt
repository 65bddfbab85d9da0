/*
 * Wraps a flow of station lists so that each collection runs the source through
 * StationMapCollector, which receives the downstream collector and this flow with its public lat,
 * lon and distance.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.BaseStation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StationMapFlow(
    private val source:Flow<ArrayList<BaseStation>>,
    val lat: Double,
    val lon:Double,
    val distance:Double
):Flow<List<BaseStation>> {
    override suspend fun collect(collector: FlowCollector<List<BaseStation>>) {
        source.collect(StationMapCollector(collector,this))
    }
}

/*
 * Delivers each list of BaseStation values a flow emits to the optional success callback; a null
 * callback drops them.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.BaseStation
import kotlinx.coroutines.flow.FlowCollector

class StationCollector(
    private val onSuccess: ((value: List<BaseStation>) -> Unit)?
) : FlowCollector<List<BaseStation>> {

    override suspend fun emit(value: List<BaseStation>) {
        onSuccess?.invoke(value)
    }
}

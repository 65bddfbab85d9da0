/*
 * Forwards each AliCardInfoData a flow emits to the optional success callback; values are dropped
 * when no callback is given.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.AliCardInfoData
import kotlinx.coroutines.flow.FlowCollector

class AliCardApnDetailCollector(
    private val onSuccess: ((value: AliCardInfoData) -> Unit)?
) : FlowCollector<AliCardInfoData> {


    override suspend fun emit(value: AliCardInfoData) {
        onSuccess?.invoke(value)
    }
}

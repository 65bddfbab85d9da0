/*
 * Hands each CmccCodeSn collected from a flow to the optional success callback; a null callback
 * discards the values.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.CmccCodeSn
import kotlinx.coroutines.flow.FlowCollector

class CmccSdkWithSnCollector(
    private val onSuccess: ((value: CmccCodeSn) -> Unit)?
) : FlowCollector<CmccCodeSn> {


    override suspend fun emit(value: CmccCodeSn) {
        onSuccess?.invoke(value)
    }
}

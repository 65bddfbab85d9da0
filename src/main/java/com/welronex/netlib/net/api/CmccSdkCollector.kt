/*
 * Passes every CmccCode a flow emits to the optional success callback, ignoring the values when it
 * is null.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.CmccCode
import kotlinx.coroutines.flow.FlowCollector

class CmccSdkCollector(
    private val onSuccess: ((value: CmccCode) -> Unit)?
) : FlowCollector<CmccCode> {

    override suspend fun emit(value: CmccCode) {
        onSuccess?.invoke(value)
    }
}

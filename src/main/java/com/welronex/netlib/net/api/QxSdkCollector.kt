/*
 * Forwards each Retrofit Response collected from a flow, whatever its body type, to the optional
 * success callback.
 */
package com.welronex.netlib.net.api

import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Response

class QxSdkCollector(
    private val onSuccess: ((value: Response<out Any?>) -> Unit)?
) : FlowCollector<Response<out Any?>> {

    override suspend fun emit(value: Response<out Any?>) {
        onSuccess?.invoke(value)
    }
}

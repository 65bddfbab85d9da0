/*
 * Turns an ApiException into just its message for the optional failure callback, doing nothing
 * when none is set.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

internal class AliCardApnDetailFailure(private val onFailure: ((msg: String?) -> Unit)?) : (ApiException) -> Unit {
    override fun invoke(exception: ApiException) {
        onFailure?.invoke(exception.msg)
    }
}

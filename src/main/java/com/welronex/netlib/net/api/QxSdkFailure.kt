/*
 * Passes the message of an ApiException to the optional failure callback, or does nothing without
 * one.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

internal class QxSdkFailure(private val onFailure: ((msg: String?) -> Unit)?) : (ApiException) -> Unit {
    override fun invoke(exception: ApiException) {
        onFailure?.invoke(exception.msg)
    }
}

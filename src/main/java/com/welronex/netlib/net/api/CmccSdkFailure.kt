/*
 * Reports only the ApiException's message to the optional failure callback; with no callback the
 * error is ignored.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

internal class CmccSdkFailure(private val onFailure: ((msg: String?) -> Unit)?) : (ApiException) -> Unit {
    override fun invoke(exception: ApiException) {
        onFailure?.invoke(exception.msg)
    }
}

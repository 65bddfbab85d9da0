/*
 * Unwraps an ApiException to its message and passes it to the failure callback, if one was given.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

internal class CmccSdkWithSnFailure(private val onFailure: ((msg: String?) -> Unit)?) : (ApiException) -> Unit {
    override fun invoke(exception: ApiException) {
        onFailure?.invoke(exception.msg)
    }
}

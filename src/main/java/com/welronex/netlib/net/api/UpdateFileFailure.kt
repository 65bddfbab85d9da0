/*
 * Adapts an optional message callback into an ApiException handler that forwards only the
 * exception's msg.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

internal class UpdateFileFailure(private val mFailure: ((msg: String) -> Unit)?) : Function1<ApiException, Unit> {
    override fun invoke(exception: ApiException) {
        mFailure?.invoke(exception.msg)
    }
}

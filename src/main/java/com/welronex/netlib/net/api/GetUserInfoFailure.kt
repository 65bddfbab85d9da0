/*
 * Forwards the ApiException of a failed user-info request unchanged to the optional callback, and
 * a null callback makes failures a no-op.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

/**
 * Description: 获取用户信息失败的回调
 */
internal class GetUserInfoFailure(private val mFailure:((ApiException)->Unit)?):(ApiException)->Unit {
    override fun invoke(exception: ApiException) {
        mFailure?.invoke(exception)
    }
}

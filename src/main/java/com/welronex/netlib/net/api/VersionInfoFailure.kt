/*
 * Passes only the message from the ApiException of a failed version request to the optional
 * callback.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

/**
 * Description: 请求版本号失败的处理逻辑
 */
class VersionInfoFailure(private val mFailure:((String)->Unit)?):(ApiException)->Unit {
    override fun invoke(exception: ApiException) {
        mFailure?.invoke(exception.msg)
    }
}

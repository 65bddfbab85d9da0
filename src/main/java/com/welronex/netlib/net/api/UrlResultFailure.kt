/*
 * Hands the message from the ApiException of a failed URL request to the optional callback, if one
 * was given.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

/**
 * Description: 获取Url失败的处理逻辑
 */
class UrlResultFailure(private val mFailure: ((String) -> Unit)?):(ApiException)->Unit {
    override fun invoke(exception: ApiException) {
        mFailure?.invoke(exception.msg)
    }
}

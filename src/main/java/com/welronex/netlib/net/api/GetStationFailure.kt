/*
 * Adapts an ApiException handler to an optional callback of the caller, and passes on only the
 * exception message.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

/**
 * Description: 获取采集站数据失败的处理逻辑
 */
internal class GetStationFailure(private val mFailure: ((String) -> Unit)?) :
    (ApiException) -> Unit {
    override fun invoke(exception: ApiException) {
        mFailure?.invoke(exception.msg)
    }
}

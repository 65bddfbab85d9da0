/*
 * Turns the ApiException of a failed sync into its message for the optional callback, and with no
 * callback the failure is dropped.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

/**
 * Description:  同步中国移动定位盒子数据的同步失败的处理逻辑
 */
class SyncCmccDataFailure(private val mFailure: ((String) -> Unit)?) : (ApiException) -> Unit {
    override fun invoke(exception: ApiException) {
        mFailure?.invoke(exception.msg)
    }
}

/*
 * Reports a failed per-SN sync by passing only the ApiException message to the optional callback,
 * which may be null.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException

/**
 * Description:  按SN同步中国移动定位盒子数据的同步失败的处理逻辑
 */
class SyncCmccDataWithSnFailure(private val mFailure: ((String) -> Unit)?) : (ApiException) -> Unit {
    override fun invoke(exception: ApiException) {
        mFailure?.invoke(exception.msg)
    }
}

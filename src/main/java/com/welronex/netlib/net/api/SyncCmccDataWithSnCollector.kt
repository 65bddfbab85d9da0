/*
 * Invokes the optional success callback for every value emitted by the per-SN sync and discards
 * the value itself.
 */
package com.welronex.netlib.net.api

import kotlinx.coroutines.flow.FlowCollector

/**
 * Description:  按SN同步中国移动定位盒子的数据的成功回调收集器
 */
class SyncCmccDataWithSnCollector(private val mSuccess: (() -> Unit)?) : FlowCollector<Void?> {
    override suspend fun emit(value: Void?) {
        mSuccess?.invoke()
    }
}

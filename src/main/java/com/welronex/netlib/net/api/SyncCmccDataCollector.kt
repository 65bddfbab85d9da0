/*
 * Treats each emitted value as a completion signal, ignores the value and calls the optional
 * success callback.
 */
package com.welronex.netlib.net.api

import kotlinx.coroutines.flow.FlowCollector

/**
 * Description:  同步中国移动定位盒子的数据的成功回调收集器
 */
class SyncCmccDataCollector(private val mSuccess: (() -> Unit)?) : FlowCollector<Void?> {
    override suspend fun emit(value: Void?) {
        mSuccess?.invoke()
    }
}

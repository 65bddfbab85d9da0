/*
 * Forwards each VersionInfo emitted by the flow to the optional success callback, and a null
 * callback ignores it.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.VersionInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * Description: 获取版本号成功的收集器
 */
class VersionInfoCollector(private val mSuccess:((VersionInfo)->Unit)?):FlowCollector<VersionInfo> {
    override suspend fun emit(value: VersionInfo) {
        mSuccess?.invoke(value)
    }
}

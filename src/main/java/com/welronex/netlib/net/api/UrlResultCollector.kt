/*
 * Passes each emitted URL string straight to the optional success callback, and nothing happens
 * when the callback is null.
 */
package com.welronex.netlib.net.api

import kotlinx.coroutines.flow.FlowCollector

/**
 * Description: 获取Url成功的收集器
 */
class UrlResultCollector(private val mSuccess: ((String) -> Unit)?):FlowCollector<String> {
    override suspend fun emit(value: String) {
        mSuccess?.invoke(value)
    }
}

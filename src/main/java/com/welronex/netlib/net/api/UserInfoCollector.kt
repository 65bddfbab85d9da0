/*
 * Decrypts each emitted string with AesUtils and parses the result into FarmInfo for the optional
 * success callback.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.gson.GsonUtils
import com.welronex.netlib.net.model.FarmInfo
import com.welronex.netlib.net.utils.AesUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * Description: 用户信息成功回调
 */
internal class UserInfoCollector(private val mSuccess: ((FarmInfo) -> Unit)?) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        val data = AesUtils.decrypt(value)
        // A null result from decrypt is dropped silently, so neither success nor failure is
        // reported.
        if (data!=null){
            mSuccess?.invoke(GsonUtils.toObject(data,FarmInfo::class.java))
        }

    }
}

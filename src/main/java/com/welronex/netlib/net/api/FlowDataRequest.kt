/*
 * Fetches flow data for one uid. The uid is wrapped in JSON and AES-encrypted into a single "data"
 * parameter, then sent through the service's getFlowData flow. The encrypted payload of a
 * successful result is decrypted and parsed into FlowData for the success callback. A failed
 * result is thrown as a ServerException out of fetch, so the caller must catch it.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.exception.ApiException.Companion.CODE_NOT_FOUND
import com.welronex.netlib.net.exception.ServerException
import com.welronex.netlib.net.gson.GsonUtils
import com.welronex.netlib.net.model.FlowData
import com.welronex.netlib.net.model.ResultBean
import com.welronex.netlib.net.utils.AesUtils
import java.util.HashMap
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

internal class FlowDataRequest(
    private val uid: String,
    private val service: MobileService,
    private val onSuccess: ((value: FlowData) -> Unit)?
) {

    suspend fun fetch() {
        // 构建加密参数
        val jsonObject = JSONObject().apply {
            put("uid", uid)
        }

        val params: MutableMap<String, String> = HashMap()
        params["data"] = AesUtils.encrypt(jsonObject.toString())

        // 发起请求
        flow {
            service.api.getFlowData(params).collect { resultBean: ResultBean<String?> ->
                if (resultBean.isSuccess) {
                    emit(resultBean.data)
                } else {
                    if (resultBean.isNotFound) {
                        // A not-found result gets the fixed CODE_NOT_FOUND code in place of the
                        // server's own code and message.
                        throw ServerException(CODE_NOT_FOUND, "服务不可用!!")
                    } else {
                        throw ServerException(
                            resultBean.code!!,
                            resultBean.msg ?: ""
                        )
                    }
                }
            }
        }.collect { value: String? ->
            // 解密返回的数据
            val jsonStr = AesUtils.decrypt(value)
            // If decryption yields null, the callback is skipped, so fetch can finish without any
            // success notification.
            jsonStr?.let {
                onSuccess?.invoke(GsonUtils.toObject(it, FlowData::class.java))
            }
        }
    }
}

/*
 * Requests farm info for a serial number: JSON holding the sn goes through AesUtils.encrypt into
 * the data parameter, and the response runs through userInfoBackData and then UserInfoCollector.
 */
package com.welronex.netlib.net.api

import com.welronex.netlib.net.model.FarmInfo
import com.welronex.netlib.net.utils.AesUtils
import org.json.JSONObject

/**
 * Description: 获取用户信息的任务类
 */
class GetUserInfoTask(
    private val sn: String,
    private val service: MobileService,
    private val mSuccess: (FarmInfo) -> Unit
) {
    suspend fun run() {
        val data = JSONObject()
        data.put("sn", sn)
        val param = HashMap<String, String>()
        param["data"] = AesUtils.encrypt(data.toString())
        val source = service.api.getUserInfo(param)
        val sourceAfterMap = source.userInfoBackData()
        val collector = UserInfoCollector(mSuccess)
        // ServerExceptions thrown by userInfoBackData are not caught here and propagate out of
        // run.
        sourceAfterMap.collect(collector)
    }
}

/*
 * Wraps network calls in callback-style methods. Each method passes a block and an error handler
 * to the inherited launch, asking for Dispatchers.IO as the context. The block either collects a
 * flow from the Retrofit-generated MobileApi or runs a helper task that is given this service.
 * Results reach the caller only through the optional mSuccess lambda, and failures through
 * mFailure, which mostly receives the throwable's message. getInstance hands out one shared
 * service, and every collect-based method on it goes through the same api proxy.
 */
package com.welronex.netlib.net.api

import android.content.Context
import com.welronex.netlib.net.ApiService
import com.welronex.netlib.net.exception.ApiException
import com.welronex.netlib.net.model.AliCardInfoData
import com.welronex.netlib.net.model.BaseStation
import com.welronex.netlib.net.model.CmccCode
import com.welronex.netlib.net.model.CmccCodeSn
import com.welronex.netlib.net.model.FarmInfo
import com.welronex.netlib.net.model.FlowData
import com.welronex.netlib.net.model.PostInfo
import com.welronex.netlib.net.model.QxAsAk
import com.welronex.netlib.net.model.VersionInfo
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import retrofit2.Response

class MobileService(ctx: Context = Utils.getApp()) : ApiService(ctx) {

    /**
     * Built once per service from the inherited retrofit, so every collect-based method below
     * reuses this one proxy.
     */
    internal val api: MobileApi = retrofit.create(MobileApi::class.java)

    fun getStation(
        lat: Double, lon: Double, distance: Double = 10000.0,
        mSuccess: ((List<BaseStation>) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        // The task is given this service so it can issue its own requests; distance defaults to
        // 10000.0 and is passed through unchanged.
        launch(
            block = {
                GetStationTask(lat, lon, this@MobileService, distance) { mSuccess?.invoke(it) }.run()
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    fun getQxSdk(
        sn: String,
        mSuccess: ((Response<QxAsAk>) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                api.getQxSdK(sn).collect {
                    mSuccess?.invoke(it)
                }
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    fun getCmccSdk(
        sn: String,
        mSuccess: ((CmccCode) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                api.getCmccSdK(sn).collect {
                    mSuccess?.invoke(it)
                }
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    /**
     * url and headers come from the caller, so the same call can target another endpoint; postInfo
     * is sent as given.
     */
    fun getCmccSdkWithSn(
        url: String = "http://203.0.113.10:8399/api/get_diff_account",
        headers: Map<String, Any?>, postInfo: PostInfo,
        mSuccess: ((CmccCodeSn) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                api.getCmccSdkWithSn(url, headers, postInfo).collect {
                    mSuccess?.invoke(it)
                }
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    fun syncCmccDataWithSn(
        url: String = "http://203.0.113.10:8399/api/diff_status",
        headers: Map<String, Any?>, postInfo: PostInfo,
        mSuccess: (() -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                api.syncCmccDataSn(url, headers, postInfo).collect {
                    mSuccess?.invoke()
                }
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    fun syncCmccData(
        sn: String, code: String,
        mSuccess: (() -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                api.syncCmccData(sn, code).collect {
                    mSuccess?.invoke()
                }
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    fun getUrlResult(
        url: String,
        mSuccess: ((String) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                api.getUrlResult(url).collect {
                    mSuccess?.invoke(it)
                }
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    fun getVersionInfo(
        url: String,
        mSuccess: ((VersionInfo) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                api.getVersionInfo(url).collect {
                    mSuccess?.invoke(it)
                }
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    /**
     * Unlike the other methods, mFailure here receives the ApiException itself rather than its
     * message.
     */
    fun getUserInfo(
        sn: String = "9629110",
        mSuccess: ((FarmInfo) -> Unit)? = null,
        mFailure: ((ApiException) -> Unit)? = null
    ) {
        launch(
            block = {
                GetUserInfoTask(sn, this@MobileService) { mSuccess?.invoke(it) }.run()
            },
            error = { mFailure?.invoke(it) },
            context = Dispatchers.IO,
        )
    }

    fun getFlowData(
        uid: String,
        mSuccess: ((FlowData) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        // mSuccess is handed to the request object, which decides when to invoke it, and a null
        // mSuccess is passed along unchanged.
        launch(
            block = {
                FlowDataRequest(uid, this@MobileService, mSuccess).fetch()
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    fun updateFile(
        url: String, token: String, filePath: String, params: String = "file",
        mSuccess: ((Any?) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                updateFileBody(filePath, params, this@MobileService, url, token, mSuccess)
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    fun getAliCardApnDetailUrl(
        url: String,
        mSuccess: ((AliCardInfoData) -> Unit)? = null,
        mFailure: ((String) -> Unit)? = null
    ) {
        launch(
            block = {
                api.getAliCardApnDetailUrl(url).collect {
                    mSuccess?.invoke(it)
                }
            },
            error = { mFailure?.invoke(it.message ?: "") },
            context = Dispatchers.IO,
        )
    }

    companion object {

        /**
         * Volatile lets a thread that reads instance outside the lock see the value another thread
         * wrote.
         */
        @Volatile
        private var instance: MobileService? = null

        fun getInstance(ctx: Context = Utils.getApp()): MobileService {
            // Double-checked locking: the first read skips the lock once instance is set. The
            // second read, inside synchronized, stops two threads that both saw null from building
            // two services. ctx is used only by the call that creates the instance, and later ctx
            // arguments are ignored.
            return instance ?: synchronized(this) {
                instance ?: MobileService(ctx).also { instance = it }
            }
        }
    }

}

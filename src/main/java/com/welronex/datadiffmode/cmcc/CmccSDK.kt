/*
 * Obtains a differential-correction account from a server and runs the native JniLib correction
 * SDK with it, reporting progress through the inherited diffCallBack. beforeStart checks the
 * configured credentials, stops any earlier session and calls doRequest. doRequest either posts a
 * signed request, when appId and appSecret are set, or uses the older getCmccSdk lookup. A usable
 * answer is stored in cmccCode and passed to sdkInit, which runs onStart. onStart feeds GGA
 * sentences to the SDK and polls its status once a second until onStop clears isStart. Meanwhile
 * sdkCallBack maps native status codes to DiffState and forwards any correction data it receives.
 */
package com.welronex.datadiffmode.cmcc

import android.util.Base64
import android.util.Log
import com.welronex.datadiffmode.DiffCallBack
import com.welronex.datadiffmode.DiffCallBack.DiffType
import com.welronex.datadiffmode.DiffModeInf
import com.welronex.netlib.utils.ThreadUtils
import com.welronex.netlib.net.api.MobileService
import com.welronex.netlib.net.model.CmccCode
import com.welronex.netlib.net.model.PostInfo
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.PhoneUtils
import com.cmcc.sy.hap.sdk.ICallback
import com.cmcc.sy.hap.sdk.JniLib
import com.cmcc.sy.hap.sdk.ServerPortEnum
import com.cmcc.sy.hap.sdk.SourceNodeEnum
import java.util.Locale

/**
 * Only one instance exists, created lazily through the companion, so all configuration and session
 * state below is shared by every caller.
 */
class CmccSDK private constructor() : DiffModeInf() {
    companion object{
        val instance: CmccSDK by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CmccSDK() }
    }


    /**
     * Set when an account is obtained and cleared by onStop and by most failure reports; if
     * onStart finds it null, it requests an account instead of starting.
     */
    private var cmccCode: CmccCode? = null
    private var isDiffDataOk = false
    /**
     * Volatile so that the onStart loop sees a write from onStop made on another thread and leaves
     * the loop.
     */
    @Volatile
    private var isStart = false
    private var isTest = false
    private var retryCount = 0
    /**
     * Counts loop ticks whose status is 2000 or 2001; a status sync is sent when the count passes
     * 10, so on the 11th such tick, and the count then restarts from zero.
     */
    var syncCmccCount = 0
    private var maxCount = 3
    private var deviceIdValue:String = ""
    override fun setDeviceId(deviceId: String) {
        deviceIdValue = deviceId
    }
    override fun getDeviceId(): String {
        // Falls back to the PhoneUtils device id when none has been set.
        return if (deviceIdValue.isNotEmpty()){deviceIdValue}else{PhoneUtils.getDeviceId()}
    }
    private var deviceSn = ""

    private var appId = ""
    private var serverUrl = "http://203.0.113.20:8399"
    private var testServerUrl = "http://203.0.113.10:8399"
    private var appSecret = ""
    private var cmCode = -1

    private var sourceNode = SourceNodeEnum.NODE1
    private var serverPort = ServerPortEnum.CMCC_PORT_B

    private val checkUtils by lazy { ThreadUtils() }

    /**
     * 如果这两个不设置默认是用的之前云服务器方案，查分账号用的我们自己的然后差分状态回调这里
     */
    fun setAppIdAndSecret(appId:String,appSecret:String,){
        this.appId = appId;
        this.appSecret = appSecret
    }

    /**
     * 差分账号服务地址（正式 / 测试），形如 http://host:port
     */
    fun setServerUrl(serverUrl:String, testServerUrl:String = serverUrl){
        this.serverUrl = serverUrl
        this.testServerUrl = testServerUrl
    }

    fun setIsTest(isTest:Boolean){
        this.isTest = isTest
    }

    /**
     * 如果这三个不设置默认是用的之前云服务器方案，查分账号用的我们自己的然后差分状态回调这里
     */
    fun setDeviceSn(deviceSn:String){
        this.deviceSn = deviceSn
    }

    fun setSourceNode(sourceNode: SourceNodeEnum){
        this.sourceNode = sourceNode
    }
    fun setServerPort(serverPort: ServerPortEnum){
        this.serverPort = serverPort
    }
    override fun beforeStart(){
        // When credentials are set but the serial number is missing, the result is FAILURE with no
        // request. Without credentials, the older lookup runs whether or not deviceSn is set.
        if (appId.isNotEmpty() && appSecret.isNotEmpty() && deviceSn.isEmpty()){
            diffCallBack?.onStateChange(DiffCallBack.DiffState.FAILURE,"参数异常",diffType = DiffType.CMCCSDK)
        }else{
            // Stopping first clears any running SDK and the old cmccCode before a new account is
            // requested.
            onStop()
            doRequest(false)
        }
    }
    override fun doRequest(isRetry:Boolean) {
        if (mContext == null)return
        // Only a fresh start resets the counter, and it grows only on retries. Traced from 0: the
        // first call fails without counting, then three failed retries raise it to 3, and the
        // fifth call reports RETRYTOMANYTIMES.
        if (!isRetry){retryCount=0}
        if (retryCount<maxCount) {
            if (appId.isNotEmpty() && appSecret.isNotEmpty()) {
                // Posts to the get_diff_account endpoint with a header signed for that same URL,
                // sending deviceSn and the latitude and longitude last parsed from GGA.
                MobileService.getInstance().getCmccSdkWithSn(getUrl(true),getHeader(),
                    PostInfo(getDeviceId(), deviceSn,0,false,latitude, longitude),
                    {
                        when (it.code) {
                            // Only this code starts the SDK. 10011, 10012 and 10003 are reported
                            // with the server message and not retried, while any other code is
                            // retried.
                            10000 -> {
                                it.data?.let { data ->
                                    cmccCode = CmccCode(data.deviceId,data.diffAccountId)
                                    sdkInit()
                                }
                            }

                            10011 -> {
                                diffCallBack?.let { callback ->
                                    callback.onStateChange(
                                        DiffCallBack.DiffState.AUTHFAILURE, it.message, diffType = DiffType.CMCCSDK
                                    )
                                    cmccCode = null
                                }
                            }

                            10012 -> {
                                diffCallBack?.let { callback ->
                                    callback.onStateChange(
                                        DiffCallBack.DiffState.RETRYTOMANYTIMES,
                                        it.message,
                                        diffType = DiffType.CMCCSDK
                                    )
                                    cmccCode = null
                                }
                            }

                            10003 -> {
                                diffCallBack?.let { callback ->
                                    callback.onStateChange(
                                        DiffCallBack.DiffState.ACCOUNTISEMPTY,
                                        it.message,
                                        diffType = DiffType.CMCCSDK
                                    )
                                    cmccCode = null
                                }
                            }

                            else -> {
                                if (isRetry) retryCount++
                                doRequest(true)
                            }
                        }
                    }, {
                        if (isRetry) retryCount++
                        doRequest(true)
                    })
            } else {
                // The older path treats the reply "NoAvailable" as an authentication failure and
                // takes any other reply as the account itself.
                MobileService.getInstance().getCmccSdk(getDeviceId(), {
                    retryCount = 0
                    if (it.cmccCode == "NoAvailable") {
                        diffCallBack?.let { callback ->
                            callback.onStateChange(
                                DiffCallBack.DiffState.AUTHFAILURE,
                                "",
                                diffType = DiffType.CMCCSDK
                            )
                            cmccCode = null
                        }
                    } else {
                        cmccCode = it
                        sdkInit()
                    }
                }, {
                    if (isRetry) retryCount++
                    doRequest(true)
                })
            }
        }else{
            diffCallBack?.let { callback ->
                callback.onStateChange(DiffCallBack.DiffState.RETRYTOMANYTIMES,"尝试测试过多",diffType = DiffType.CMCCSDK)
                cmccCode = null
            }
        }
    }

    override fun onStart() {
        // Without an account the SDK is not started; an account is requested as a retry instead.
        cmccCode?.let { data ->
            JniLib.startSdk(sdkCallBack)
            isStart = true
            JniLib.setDeviceID(data.cmccCode)// 云服务申请到的设备ID
            JniLib.setSourceNode(sourceNode)
            JniLib.setServerPort(serverPort)
            cmCode = JniLib.getRtcmStatus()
            diffCallBack?.let { callback ->
                while (isStart) {
                    // Updates the stored position that later PostInfo requests send.
                    parseGPGGA(callback.getGGA())
                    JniLib.sendGGA(callback.getGGA())// 上传当前GGA串
                    Thread.sleep(1000)
                    cmCode = JniLib.getRtcmStatus()// 获取接口服务状态
                    if (cmCode == 2000 || cmCode == 2001){
                        syncCmccCount++
                        if (syncCmccCount>10){
                            syncCmccCount = 0
                            // The signed sync goes to the diff_status endpoint with
                            // getHeader(false), so the signature covers that URL, and it reports
                            // diffId and whether correction data is currently arriving.
                            if (appId.isNotEmpty() && appSecret.isNotEmpty()) {
                                MobileService.getInstance().syncCmccDataWithSn(getUrl(false),getHeader(false),
                                    PostInfo(getDeviceId(), deviceSn,data.diffId,isDiffDataOk,latitude, longitude))
                            }else{
                                MobileService.getInstance().syncCmccData(getDeviceId(),data.cmccCode)
                            }
                        }
                    }
                    // isStart is checked again because onStop may have run during the sleep; these
                    // statuses restart the session.
                    if (isStart && (cmCode == 3008 || cmCode == 3003 || cmCode == 3007 || cmCode == 3002 || cmCode == 3017 || cmCode == 3099)){
                        reStartSelf()
                    }
                }
            }
        }?: run {
            doRequest(true)
        }


    }

    override fun sdkInit() {
       onStart()
    }

    override fun onStop(isSilence:Boolean) {
        Log.e(TAG,"停止移动")
        // stopSdk runs only for a started session, but cmccCode is always cleared, so the next
        // onStart needs a new account.
        if (isStart){
            isStart = false
            JniLib.stopSdk()
        }
        cmccCode = null
    }
    private val sdkCallBack : ICallback by lazy {
        ICallback { result, errorCode, status ->
            if (isStart){
                Log.e(TAG,"差分状态$status")
                cmCode = status
                diffCallBack?.onStateChange(changeCmccCodeToUsCode(status),"",DiffType.CMCCSDK)
            }
            if (result != null && status!= null) {
                if (status == 2001) {// 代表已收到差分数据
                        isDiffDataOk = true
                    // Each 2001 cancels the previous timer and starts a new one that clears
                    // isDiffDataOk after 5000. The flag therefore stays true only while 2001
                    // callbacks keep arriving within that span.
                    if (appId.isNotEmpty() && appSecret.isNotEmpty()){
                        checkUtils.stopThread()
                        checkUtils.startThread(5000,{isDiffDataOk = false})
                }
                    isDiffDataOk = true
                    diffCallBack?.let {
                        it.onStateChange(DiffCallBack.DiffState.SUCCESS,"",DiffType.CMCCSDK)
                        // Data is passed on only when canSend allows it; dealWithDiffError runs
                        // either way.
                        if (canSend()){it.onDiffDataBack(result,DiffType.CMCCSDK)}
                        dealWithDiffError()
                    }
                }
            }

        }
    }
    /**
     * Codes not listed map to FAILURE. For example, 3017 restarts the session in onStart but is
     * reported as FAILURE here.
     */
    private fun changeCmccCodeToUsCode(code:Int) : DiffCallBack.DiffState{
        return when(code){
            2000 -> DiffCallBack.DiffState.STARTSUCCESS
            2001 -> DiffCallBack.DiffState.SUCCESS
            1001 -> DiffCallBack.DiffState.NETWORKERROR
            1002 -> DiffCallBack.DiffState.GGAERROR
            3009 -> DiffCallBack.DiffState.AUTHFAILURE
            3020 -> DiffCallBack.DiffState.NETWORKERROR
            5001 -> DiffCallBack.DiffState.STARTFAILURE
            3001 -> DiffCallBack.DiffState.NETWORKERROR
            3099 -> DiffCallBack.DiffState.OTHERERROR
            3002  -> DiffCallBack.DiffState.AUTHFAILURE
            3003  -> DiffCallBack.DiffState.AUTHFAILURE
            3007  -> DiffCallBack.DiffState.AUTHFAILURE
            3008  -> DiffCallBack.DiffState.AUTHFAILURE
            else -> DiffCallBack.DiffState.FAILURE
        }
    }
    /**
     * requestType and getAccount must match the real request, because both the method and the full
     * URL are part of the signed text.
     */
    private fun getHeader(getAccount:Boolean = true,requestType:String = "POST"):Map<String, Any>{
        val headers: MutableMap<String, Any> = HashMap()
        val timestampSecond = System.currentTimeMillis() / 1000
        val urlPath = getUrl(getAccount)
        headers["appId"] = appId
        headers["timestamp"] = timestampSecond
        // Signs appId, seconds timestamp, method and URL with HMAC-SHA256 keyed by appSecret, then
        // lowercases the hex string and Base64-encodes its UTF-8 bytes without line breaks.
        headers["sign"] = EncryptUtils.encryptHmacSHA256ToString(
            appId + timestampSecond + requestType + urlPath,
            appSecret
        ).lowercase(Locale.ROOT).toByteArray(Charsets.UTF_8).let { Base64.encodeToString(it,
            Base64.NO_WRAP) }
        return headers
    }
    private fun getUrl(getAccount:Boolean = true) : String{
        // isTest picks the base address and getAccount picks the account endpoint over the status
        // endpoint.
        return if (isTest){
            if (getAccount){"$testServerUrl/api/get_diff_account"}else{"$testServerUrl/api/diff_status"}
        }else{
            if (getAccount){"$serverUrl/api/get_diff_account"}else{"$serverUrl/api/diff_status"}
        }

    }
    /**
     * In a GGA sentence, fields 2 and 3 hold latitude and its hemisphere and fields 4 and 5 hold
     * longitude and its hemisphere; an empty string leaves the stored position unchanged.
     */
    private fun parseGPGGA(gga: String) {
        if (gga.isNotEmpty()) {
            val fields =
                gga.split(",")
            // A truncated or other sentence with fewer than six fields has no position to read
            if (fields.size > 5) setLatitudeAndLongitude(
                getLatitudeValue(fields[2], fields[3]),
                getLongitudeValue(fields[4], fields[5])
            )
        }
    }
}

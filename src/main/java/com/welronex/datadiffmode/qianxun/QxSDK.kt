/*
 * Adapts a third-party RTCM correction SDK to the DiffModeInf contract through one lazily created
 * instance. A start runs beforeStart, which stops any running session, then doRequest, which
 * fetches a key and secret from MobileService. sdkInit builds the account config and a callback,
 * initialises the SDK, then onStart sets the coordinate system and calls auth. The SDK callbacks
 * then drive everything else: onAuth starts the capability or retries the key fetch, onStart
 * begins a periodic GGA upload, and onData forwards correction bytes. The shared fields
 * qxKeySecret, qxCode, retryCount and isStart carry state between these callbacks and the retry
 * loop.
 */
package com.welronex.datadiffmode.qianxun

import android.util.Log
import com.welronex.datadiffmode.DiffCallBack
import com.welronex.datadiffmode.DiffModeInf
import com.welronex.model.lslib.log.LogWrapper
import com.welronex.parse.utils.SysConvert
import com.welronex.netlib.net.api.MobileService
import com.welronex.netlib.net.model.QxAsAk
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.Utils
import com.melvelia.sdk.configs.AccountInfo
import com.melvelia.sdk.configs.SDKConfig
import com.melvelia.sdk.core.CapInfo
import com.melvelia.sdk.core.IRtcmSDKCallback
import com.melvelia.sdk.core.RtcmSDKManager
import com.melvelia.sdk.types.KeyType
import kotlin.concurrent.thread

class QxSDK private constructor() : DiffModeInf() {
    /**
     * Upper bound checked in doRequest: requests go out only while retryCount is below this value.
     */
    private var maxCount: Int = 5
    private var deviceId: String = ""
    /**
     * Reset to 0 only by a non-retry doRequest; raised by an onAuth failure and by failed retry
     * requests.
     */
    private var retryCount = 0
    /**
     * Filled from the server response; sdkInit does nothing while it is null, and it is cleared
     * after an auth failure or when retries run out, so the next init needs a fresh fetch.
     */
    var qxKeySecret: QxAsAk? = null
    /**
     * Volatile because the GGA upload thread reads it in its loop while SDK callbacks and stop()
     * write it from other threads.
     */
    @Volatile
    var isStart: Boolean = false
    /**
     * Last code reported by the SDK callbacks, -1 until the first one arrives; read through
     * getCode.
     */
    private var qxCode: Int = -1
    private var coordSys: CoordSys = CoordSys.WGS84
    /**
     * value is what onStart passes to the SDK, so a setCoordSys call only takes effect on the next
     * onStart.
     */
    enum class CoordSys(var value: Int) {
        ITRF2008(1),//1：ITRF2008
        WGS84(2),//2：WGS84
        CGCS2000(3)//3：CGCS2000
    }
    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { QxSDK() }
    }

    fun getCode(): Int {
        return qxCode
    }

    override fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }
    /**
     * Auth results arrive in the onAuth callback registered in sdkInit, so init must run before
     * this.
     */
    override fun onStart() {
        RtcmSDKManager.getInstance(Utils.getApp()).setCoordSys(coordSys.value){

        }
        RtcmSDKManager.getInstance(Utils.getApp()).auth()
    }

    override fun sdkInit() {
        // Skipped entirely while no key and secret are held.
        qxKeySecret?.let {
            // The device id comes from getDeviceId, which doRequest may already have replaced with
            // the response's code.
            val accountInfo = AccountInfo.builder()
                    .setKeyType(KeyType.QXWZ_SDK_KEY_TYPE_DSK)
                    .setKey(it.aKey)
                    .setSecret(it.aSecret)
                    .setDeviceId(getDeviceId())
                    .setDeviceType(it.dataType)
                    .build()
            val builder = SDKConfig.builder().setAccountInfo(accountInfo)
            builder.setRtcmSDKCallback(object : IRtcmSDKCallback {
                override fun onAuth(code: Int, capInfos: MutableList<CapInfo>?) {
                    LogWrapper.e(TAG, "onAuthCode++++++$code")
                    qxCode=code
                    if (code == 201) {
                        capInfos?.let {
                            var isCapActive = false
                            for (capInfo: CapInfo in capInfos) {
                                // A capability counts as active only for capId 1 with a state that
                                // parses to 0; a list holding only capId 2 in state 0 reports
                                // AUTHFAILURE.
                                if (SysConvert.getInt(capInfo.state) == 0 && capInfo.capId == 1) isCapActive = true
                                LogWrapper.e(TAG, "onAuth++++++onAuth capInfo:$capInfo")
                            }
                            // If capInfos is null, no state is reported for code 201.
                            if (!isCapActive) {
                                diffCallBack?.onStateChange(
                                    DiffCallBack.DiffState.AUTHFAILURE,
                                    "账号异常",
                                    DiffCallBack.DiffType.QXSDK
                                )
                            } else {
                                diffCallBack?.onStateChange(
                                    DiffCallBack.DiffState.AUTHSUCCESS,
                                    "",
                                    DiffCallBack.DiffType.QXSDK
                                )
                                // Starting runs off the callback thread; its result comes back
                                // through the onStart callback below.
                                thread(start = true) {
                                    val caps = 1
                                    RtcmSDKManager.getInstance(Utils.getApp()).start(caps)
                                }
                            }
                        }
                    } else if (qxCode != -314) {//动态KEY必须 要重新请求keysecret
                        // Reached for every code except 201 and -314: the key is dropped,
                        // retryCount grows, and a fresh key is requested.
                        diffCallBack?.onStateChange(
                            DiffCallBack.DiffState.AUTHFAILURE,
                            "",
                            DiffCallBack.DiffType.QXSDK
                        )
                        qxKeySecret = null
                        retryCount++
                        doRequest(true)
                    }
                }
                override fun onStatus(code: Int) {
                    LogWrapper.e(TAG, "onStatus++++++$code")
                    // Once qxCode holds 10001 or 902, status codes are neither stored nor
                    // forwarded until onAuth or onStart overwrites qxCode.
                    if (qxCode != 10001&&qxCode!=902){
                        qxCode=code
                        diffCallBack?.onStateChange(
                            changeXQCodeToUsCode(code),
                            "",
                            DiffCallBack.DiffType.QXSDK
                        )
                    }
                }
                override fun onStart(code: Int, caps: Int) {
                    qxCode=code
                    LogWrapper.e(TAG, "onStart++++++$code")
                    if (code == 101) {//启动成功
                        // Set before the loop starts, because the loop runs only while this flag
                        // is true.
                        isStart = true
                        diffCallBack?.let {
                            it.onStateChange(
                                DiffCallBack.DiffState.STARTSUCCESS,
                                "",
                                DiffCallBack.DiffType.QXSDK
                            )
                            // The upload loop starts only if GGA is non-empty now; each pass
                            // re-reads getGGA and sends it every 10 seconds.
                            if (it.getGGA().isNotEmpty()) {
                                try {
                                    thread(start = true) {
                                        while (isStart) {
                                            val respCode =
                                                RtcmSDKManager.getInstance(Utils.getApp()).sendGga(it.getGGA())
                                            // Response codes other than -2 and 0 are ignored.
                                            when (respCode) {
                                                -2 -> {//gga为空或len为0
                                                    LogWrapper.e(TAG, "gga为空或len为0")
                                                }

                                                0 -> {//千寻SDK成功
                                                    LogWrapper.e(TAG, "千寻SDK成功")
                                                }
                                            }
                                            // After stop() clears isStart, the loop exits within
                                            // one sleep of 10 seconds.
                                            Thread.sleep(10 * 1000L)
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } else {//启动失败
                        diffCallBack?.onStateChange(
                            DiffCallBack.DiffState.STARTFAILURE,
                            "",
                            DiffCallBack.DiffType.QXSDK
                        )
                        // Cleared so a later stop() skips the SDK stop and cleanup calls.
                        isStart = false
                    }
                }

                override fun onData(dataType: Int, data: ByteArray?) {
                    data?.let {
                        // Null data is ignored; otherwise the state becomes SUCCESS before the
                        // bytes are forwarded.
                        mState = DiffCallBack.DiffState.SUCCESS
                        diffCallBack?.let {
                            it.onStateChange(
                                DiffCallBack.DiffState.SUCCESS,
                                "",
                                DiffCallBack.DiffType.QXSDK
                            )
                            it.onDiffDataBack(data, DiffCallBack.DiffType.QXSDK)
                        }
                    }
                }

                override fun onCapStatus(caps: Int, code: Int) {
                    Log.e(TAG, "$caps+++++++$code")
                }

            })
            RtcmSDKManager.getInstance(Utils.getApp())
                .init(builder.build())
            onStart()
        }
    }
    override fun getDeviceId(): String {
        // An explicitly set or server-supplied id wins; a blank one falls back to the phone's id.
        return if (deviceId.isNotBlank()) deviceId else PhoneUtils.getDeviceId()
    }
    fun setCoordSys(coordSys:CoordSys){
        this.coordSys=coordSys
    }
    override fun onStop(isSilence: Boolean) {
        stop()
        // A silent stop skips the DISCONNECT notification.
        if (!isSilence) {
            diffCallBack?.onStateChange(
                DiffCallBack.DiffState.DISCONNECT,
                "",
                DiffCallBack.DiffType.QXSDK
            )
        }
    }

    /**
     * Acts only on a started session; clearing isStart first also ends the GGA loop.
     */
    private fun stop() {
        if (isStart) {
            isStart = false
            val caps = 1
            RtcmSDKManager.getInstance(Utils.getApp()).stop(caps)
            RtcmSDKManager.getInstance(Utils.getApp()).cleanup()
        }
    }

    /**
     * Every start discards the old session and fetches a fresh key with the retry count reset.
     */
    override fun beforeStart() {
        stop()
        doRequest(false)
    }

    override fun doRequest(isRetry: Boolean) {
        // Nothing happens without a context, not even a failure report.
        if (mContext!=null){
            if (!isRetry) retryCount = 0
            if (retryCount < maxCount) {
                MobileService.getInstance().getQxSdk(getDeviceId(), {
                    it.body()?.let { asak ->
                        qxKeySecret = asak
                        qxKeySecret?.let {
                            // A non-empty code in the response replaces deviceId before the SDK is
                            // configured.
                            if (it.code.isNotEmpty()) {
                                deviceId = it.code
                            }
                        }
                        sdkInit()
                    } ?: kotlin.run {
                        // An empty body reports AUTHFAILURE and does not retry.
                        diffCallBack?.onStateChange(DiffCallBack.DiffState.AUTHFAILURE,"", DiffCallBack.DiffType.QXSDK)
                    }
                }, {
                    // Network failures retry, but the count rises only on retries: from a fresh
                    // request, 0 stays 0, then 1 through 5, giving six requests before
                    // RETRYTOMANYTIMES.
                    if (isRetry) retryCount++
                    doRequest(true)
                })
            } else {
                // The key is cleared only when a callback is registered.
                diffCallBack?.let {
                    it.onStateChange(
                        DiffCallBack.DiffState.RETRYTOMANYTIMES,
                        "",
                        DiffCallBack.DiffType.QXSDK
                    )
                    qxKeySecret = null
                }
            }
        }
    }
    /**
     * Maps SDK status codes to DiffState: for example, 0 gives SUCCESS, -202 gives GGAERROR, and
     * -314 falls through to FAILURE.
     */
    fun changeXQCodeToUsCode(code: Int):DiffCallBack.DiffState{
        return when{
            code >= 0 -> {
                DiffCallBack.DiffState.SUCCESS
            }
            code == -101 -> {
                DiffCallBack.DiffState.NETWORKERROR
            }
            code == -201 || code == -202 -> {
                DiffCallBack.DiffState.GGAERROR
            }
            code == -313 -> {
                DiffCallBack.DiffState.REPEATLOGIN
            }
            else -> {
                DiffCallBack.DiffState.FAILURE
            }
        }
    }
}

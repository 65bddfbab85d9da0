/*
 * Adapts the Sixents SDK to DiffModeInf: setters stage the account, port, mount point and device
 * fields, and beforeStart leads through doRequest into sdkInit, which builds an SdkConf from them
 * and, on an init result of 0, calls onStart. A successful sdkStart sets isStart and launches a
 * thread that sends GGA once a second until isStart is cleared. Differential data and SDK status
 * codes come back through the config's callbacks and are forwarded to diffCallBack, with status
 * codes mapped to DiffState. isInit, isStart and retryCount are shared between init, start, retry
 * and onStop.
 */
package com.welronex.datadiffmode.sixents

import com.welronex.datadiffmode.DiffCallBack
import com.welronex.datadiffmode.DiffModeInf
import com.welronex.model.lslib.log.LogWrapper
import com.blankj.utilcode.util.PhoneUtils
import com.sixents.sdk.base.IDiffDataCallBack
import com.sixents.sdk.base.SixentsSDKManagerImp
import com.sixents.sdk.conf.SdkConf
import com.sixents.sdk.types.APIType

class SixEntsSdk : DiffModeInf() {
    companion object {
        /**
         * One shared instance, created under synchronization on first access.
         */
        val instance: SixEntsSdk by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SixEntsSdk()
        }
    }

    private var isInit = false
    /**
     * isStart is polled by the GGA thread and cleared by onStop on another thread, so volatile
     * makes the cleared value visible and lets the loop end.
     */
    @Volatile
    private var isStart = false
    /**
     * Counts -11 start retries; the post-increment check against maxCount 5 allows retries while
     * the count is 0 to 4, so five retries at most.
     */
    private var retryCount = 0
    private var appId = "YOUR_APP_ID"
    private var appSecret = "YOUR_APP_SECRET"
    private var port = 8002
    private var mountPoint = "RTCM32_GRECJ2"
    private var maxCount = 5
    /**
     * Passed straight to devID in sdkInit, so the PhoneUtils fallback in getDeviceId does not
     * apply to the SDK config.
     */
    private var deviceIdValue = ""
    private var deviceType = "ExampleDevice"

    /**
     * Holds the last status code from statusCallBack; -9999 until the first status arrives.
     */
    private var errorCode: Int = -9999


    fun setMountPoint(mountPoint: String) {
        this.mountPoint = mountPoint
    }

    fun setAppIdAndSecret(appId: String, appSecret: String) {
        this.appId = appId
        this.appSecret = appSecret
    }

    fun setServerPort(serverPort: Int) {
        port = serverPort
    }

    fun setDeviceType(deviceType: String) {
        this.deviceType = deviceType
    }

    //在start前调用，处理一些事件
    override fun beforeStart() {
        doRequest()
    }

    /**
     * Every request, first or retry, rebuilds the config and runs sdkInit again; a first request
     * starts the count of -11 retries afresh.
     */
    override fun doRequest(isRetry: Boolean) {
        if (!isRetry) retryCount = 0
        sdkInit()
    }

    override fun onStart() {
        if (isInit) {
            // Result 0 starts streaming, -401 finalises the SDK, -11 reports failure and may
            // retry; any other result changes nothing.
            when (SixentsSDKManagerImp.getInstance().sdkStart()) {
                0 -> {
                    isStart = true
                    diffCallBack?.let {
                        it.onStateChange(
                            DiffCallBack.DiffState.STARTSUCCESS, "",
                            DiffCallBack.DiffType.SIXENTS
                        )

                        // 启动后每秒向SDK发送一次GGA
                        Thread {
                            // The thread holds the callback captured at start and stops at most
                            // about one second after isStart becomes false.
                            while (isStart) {
                                SixentsSDKManagerImp.getInstance().sdkSendGGAStr(it.getGGA())
                                try {
                                    Thread.sleep(1000)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }
                            }
                        }.start()
                    }

                }
                -401 -> {
                    SixentsSDKManagerImp.getInstance().sdkFinal()
                    // With isInit false, a later onStart does nothing until sdkInit succeeds
                    // again.
                    isInit = false
                }
                -11 -> {
                    diffCallBack?.onStateChange(
                        DiffCallBack.DiffState.STARTFAILURE, "",
                        DiffCallBack.DiffType.SIXENTS
                    )
                    // On -11 the SDK is initialised again, and a successful init calls onStart, so
                    // repeated -11 results retry up to maxCount times.
                    if (retryCount++ < maxCount) sdkInit()
                }
            }
        }
    }

    override fun sdkInit() {

        val conf: SdkConf = SdkConf.SdkConfBuilder()
            .keyType(APIType.API_TYPE_AK)
            .key(appId)
            .secret(appSecret)
            .devID(deviceIdValue)
            .devType(deviceType)
            .mountPoint(mountPoint)
            .serverPort(port)
            .diffDataCallBack(object : IDiffDataCallBack {
                // Null arrays are dropped; for each non-null chunk mState and SUCCESS are set
                // before the data is forwarded, and the whole array is passed on regardless of
                // length.
                override fun diffdata(dataArray: ByteArray?, length: Int) {
                    dataArray?.let {
                        mState = DiffCallBack.DiffState.SUCCESS
                        diffCallBack?.onStateChange(
                            DiffCallBack.DiffState.SUCCESS,
                            "",
                            DiffCallBack.DiffType.SIXENTS
                        )
                        diffCallBack?.onDiffDataBack(it, DiffCallBack.DiffType.SIXENTS)
                    }
                }
            }).statusCallBack {
                LogWrapper.e(TAG, "onStatus++++++$it")
                errorCode = it
                diffCallBack?.let { callback ->
                    when (it) {
                        // These codes are logged and stored in errorCode but not forwarded; every
                        // other code is mapped through changeSixCodeToUsCode.
                        1001, 1201, 1501, 1401, 1301, 1307 -> {

                        }
                        else -> {
                            callback.onStateChange(
                                changeSixCodeToUsCode(it),
                                "",
                                DiffCallBack.DiffType.SIXENTS
                            )
                        }
                    }
                }
            }.build()
        val result = SixentsSDKManagerImp.getInstance().sdkInit(conf)
        // Only a result of 0 marks the SDK as initialised and starts it; any other result is
        // reported as a failed start.
        if (result == 0) {
            isInit = true
            onStart()
        } else {
            diffCallBack?.onStateChange(DiffCallBack.DiffState.STARTFAILURE, "", DiffCallBack.DiffType.SIXENTS)
        }
    }

    /**
     * isInit is cleared only when both sdkStop and sdkFinal return 0, while isStart is cleared
     * either way; isSilence only suppresses the DISCONNECT report.
     */
    override fun onStop(isSilence: Boolean) {
        // 停止
        if (isStart) {
            // 停止
            if (SixentsSDKManagerImp.getInstance().sdkStop() == 0) {
                // 释放
                if (SixentsSDKManagerImp.getInstance().sdkFinal() == 0) {
                    isInit = false
                }
            }

            isStart = false
        }
        if (!isSilence)
            diffCallBack?.onStateChange(
                DiffCallBack.DiffState.DISCONNECT,
                "",
                DiffCallBack.DiffType.SIXENTS
            )
    }

    override fun getDeviceId(): String {
        // A blank or whitespace-only id falls back to PhoneUtils.getDeviceId().
        if (deviceIdValue.isNotBlank()) {
            return deviceIdValue
        }
        return PhoneUtils.getDeviceId()
    }

    override fun setDeviceId(deviceId: String) {
        deviceIdValue = deviceId
    }

    /**
     * For example, 1302 gives NETWORKERROR and 1405 gives GGAERROR, while any unlisted code such
     * as 1003 gives FAILURE.
     */
    private fun changeSixCodeToUsCode(code: Int): DiffCallBack.DiffState {
        when (code) {
            1401 -> {
                return DiffCallBack.DiffState.SUCCESS
            }

            //鉴权失败
            1204 -> {
                return DiffCallBack.DiffState.AUTHFAILURE
            }
            //重复登录
            1305 -> {
                return DiffCallBack.DiffState.REPEATLOGIN
            }

            //网络连接异常
            1002, 1302 -> {
                return DiffCallBack.DiffState.NETWORKERROR
            }

            1405, 1502 -> {
                return DiffCallBack.DiffState.GGAERROR
            }

            else -> return DiffCallBack.DiffState.FAILURE
        }
    }


}

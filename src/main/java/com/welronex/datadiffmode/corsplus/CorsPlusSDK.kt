/*
 * Feeds differential correction data from an NTRIP caster into the app's diff-mode callback.
 * Callers set the connection values through the setters, then beforeStart checks them, silently
 * ends any earlier session, builds a fresh NtrIpUtils and starts it through doRequest and onStart.
 * The nTripCallBack object relays correction bytes and mapped states to diffCallBack tagged
 * CROSPLUS, and it supplies the GGA sentence on request. loginCorsPlus opens a separate
 * short-lived session only to fetch the mount point list. stop and onStop end the main session and
 * clear nTripUtils.
 */
package com.welronex.datadiffmode.corsplus

import android.util.Log
import com.welronex.datadiffmode.DiffCallBack
import com.welronex.datadiffmode.DiffModeInf
import com.welronex.netlib.ntrip.NtrIpCallBack
import com.welronex.netlib.ntrip.NtrIpUtils
import com.blankj.utilcode.util.PhoneUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CorsPlusSDK private constructor() : DiffModeInf() {


    /**
     * Null until beforeStart succeeds and again after stop or onStop; every use goes through a
     * safe call, so start or stop before setup does nothing.
     */
    private var nTripUtils: NtrIpUtils? = null
    private var serverIp = "203.0.113.10"
    private var serverPort = 12654
    private var userName = ""
    private var passWord = ""
    private var mountPoint = "AFXJ"
    private var deviceId = ""
    private var baseName = ""
    // 需要过滤的cors列表
    private val ignoreList = arrayListOf("AFXJ", "RTCM32", "RTCM30")

    override fun sdkInit() { }

    /**
     * 设置服务器IP
     */
    fun setServerIp(serverIp: String) {
        this.serverIp = serverIp
    }

    /**
     * 设置服务器端口号
     */
    fun setServerPort(serverPort: Int) {
        this.serverPort = serverPort
    }

    /**
     * 设置挂载点用户名
     */
    fun setUserName(userName: String) {
        this.userName = userName
    }

    /**
     * 设置挂载点密码
     */
    fun setPassWord(passWord: String) {
        this.passWord = passWord
    }

    /**
     * 设置挂载点名称
     */
    fun setMountPoint(mountPoint: String) {
        this.mountPoint = mountPoint
    }

    /**
     * 设置基准站名称
     */
    fun setBaseName(baseName: String) {
        this.baseName = baseName
    }

    /**
     * 设置设备ID
     */
    override fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    override fun beforeStart() {
        // All six values must be usable; because userName, passWord and baseName default to empty,
        // no session starts until their setters have run.
        if (serverIp.isBlank() || serverPort <= 0 || mountPoint.isBlank() || userName.isBlank() || passWord.isBlank() || baseName.isBlank()) {
            Log.e(TAG, "清检查参数是否正确")
            return
        }
        // Ends the previous session silently first, so a repeated call replaces it instead of
        // leaving two sessions feeding the same callback.
        stop()
        nTripUtils = NtrIpUtils("", serverIp, serverPort, mountPoint, userName, passWord ,baseName)
        nTripUtils?.nTripCallBack = nTripCallBack
        // Falls back to the phone's device ID when none was set, as getDeviceId shows.
        nTripUtils?.setSnNumber(getDeviceId())
        doRequest()
    }

    private val nTripCallBack = object : NtrIpCallBack {
        override fun onDiffDataBack(dataArray: ByteArray) {
            diffCallBack?.onDiffDataBack(dataArray, DiffCallBack.DiffType.CROSPLUS)
        }

        override fun onStateChange(state: NtrIpCallBack.NtrIpState) {
            diffCallBack?.onStateChange(changeNtrIpCodeToUsCode(state),"",DiffCallBack.DiffType.CROSPLUS)
        }

        override fun onMountPointsBack(list: ArrayList<String>) { }

        override fun getGGA(): String {
            // NMEA sentences end in CR LF, so it is appended here; with no diffCallBack the result
            // is only "\r\n".
            return diffCallBack?.getGGA().orEmpty() + "\r\n"
        }

    }

    /**
     * Account and password errors both become AUTHFAILURE, and any state not listed becomes
     * FAILURE.
     */
    private fun changeNtrIpCodeToUsCode(state: NtrIpCallBack.NtrIpState): DiffCallBack.DiffState = when (state) {
        NtrIpCallBack.NtrIpState.STARTSUCCESS -> DiffCallBack.DiffState.STARTSUCCESS
        NtrIpCallBack.NtrIpState.STARTFAILURE -> DiffCallBack.DiffState.STARTFAILURE
        NtrIpCallBack.NtrIpState.SUCCESS -> DiffCallBack.DiffState.SUCCESS
        NtrIpCallBack.NtrIpState.ACCOUNTERROR -> DiffCallBack.DiffState.AUTHFAILURE
        NtrIpCallBack.NtrIpState.PASSWORDERROR -> DiffCallBack.DiffState.AUTHFAILURE
        NtrIpCallBack.NtrIpState.DISCONNTET -> DiffCallBack.DiffState.DISCONNECT
        NtrIpCallBack.NtrIpState.NETWORKERROR -> DiffCallBack.DiffState.NETWORKERROR
        else -> DiffCallBack.DiffState.FAILURE
    }

    /**
     * isRetry is not used; a retry just restarts the current nTripUtils.
     */
    override fun doRequest(isRetry: Boolean) {
        onStart()
    }

    override fun onStart() {
        nTripUtils?.start()
    }

    override fun getDeviceId(): String {
        if (deviceId.isNotEmpty()) {
            return deviceId
        }
        return PhoneUtils.getDeviceId()
    }

    override suspend fun loginCorsPlus(
        userName: String,
        passWord: String,
        serverIp: String,
        serverPort: Int
    ): ArrayList<String> = suspendCoroutine { continuation ->
        if (serverIp.isEmpty() && serverPort <= 0 && userName.isEmpty() && passWord.isEmpty()) {
            // 空数据代表不需要登陆cors
            continuation.resume(arrayListOf())
            return@suspendCoroutine
        }
        // The continuation is resumed once: by the list, or by the first state before it
        val isBack = AtomicBoolean()
        // No mount point is given, because this session only asks for the list.
        NtrIpUtils("", serverIp, serverPort, "", userName, passWord).apply {
            nTripCallBack = object : NtrIpCallBack {
                override fun onStateChange(state: NtrIpCallBack.NtrIpState) {
                    // Any state ends the wait (a refused account, a network error, a disconnect
                    // after the retries): no list comes after it.
                    if (isBack.compareAndSet(false, true)){
                        // 此时对应服务器异常情况  传空回客户端
                        continuation.resume(arrayListOf())
                    }
                }

                override fun onMountPointsBack(list: ArrayList<String>) {
                    // Names found in ignoreList are removed before the caller sees the list, e.g.
                    // [RTCM32, ABCD] becomes [ABCD].
                    list.removeAll(ignoreList)
                    if (isBack.compareAndSet(false, true)) continuation.resume(list)
                }
            }
        }
        .start()
    }

    /**
     * Unlike stop, which calls stopSilent, this uses the normal stop of NtrIpUtils; isSilence is
     * not consulted.
     */
    override fun onStop(isSilence: Boolean) {
        nTripUtils?.stop()
        nTripUtils = null
    }

    fun stop() {
        nTripUtils?.stopSilent()
        nTripUtils = null
    }

    companion object {
        /**
         * One shared instance, created on first access under a lock; the private constructor keeps
         * callers from making others.
         */
        val instance: CorsPlusSDK by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CorsPlusSDK() }
    }
}

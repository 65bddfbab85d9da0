/*
 * Streams correction data from a server set by address, port, mount point and credentials to the
 * shared diffCallBack, and can also fetch a server's mount point list. The setters only store
 * values, so they must be called before beforeStart, which checks them, stops any earlier client,
 * builds a new NtrIpUtils bound to the shared callback and starts it through doRequest and
 * onStart. That callback forwards data, GGA requests and mapped states, each tagged CROS.
 * getMountPointsList reuses the same client field with its own one-shot callback, and stop or
 * onStop clears it.
 */
package com.welronex.datadiffmode.cors

import android.util.Log
import com.welronex.datadiffmode.DiffCallBack
import com.welronex.datadiffmode.DiffModeInf
import com.welronex.netlib.ntrip.NtrIpCallBack
import com.welronex.netlib.ntrip.NtrIpUtils
import com.blankj.utilcode.util.PhoneUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CorsSDK private constructor() : DiffModeInf() {
    companion object {
        /**
         * Because the constructor is private, every caller shares this one instance, its stored
         * parameters and its single client.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CorsSDK() }
    }

    /**
     * This is the only client slot: beforeStart and getMountPointsList replace it, and stop and
     * onStop null it.
     */
    private var nTripUtils: NtrIpUtils? = null
    private var serverPort = 0//服务器端口
    private var serverIp = ""
    private var userName = ""
    private var passWord = ""
    private var mountPoint = ""//挂载点
    private var deviceId = ""

    fun setServerIp(serverIp: String) {
        this.serverIp = serverIp
    }

    fun setServerPort(serverPort: Int) {
        this.serverPort = serverPort
    }

    fun setUserName(userName: String) {
        this.userName = userName
    }

    fun setPassWord(passWord: String) {
        this.passWord = passWord
    }

    fun setMountPoint(mountPoint: String) {
        this.mountPoint = mountPoint
    }

    override fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    private val nTripCallBack = object : NtrIpCallBack {
        override fun onDiffDataBack(dataArray: ByteArray) {
            diffCallBack?.onDiffDataBack(dataArray, DiffCallBack.DiffType.CROS)
        }

        override fun getGGA(): String {
            // Gives the client an empty string when no listener is set.
            return diffCallBack?.getGGA() ?: ""
        }

        override fun onStateChange(state: NtrIpCallBack.NtrIpState) {
            // Maps the client's state to the listener's state and sends an empty message.
            diffCallBack?.onStateChange(
                changeNtrIpCodeToUsCode(state),
                "",
                DiffCallBack.DiffType.CROS
            )
        }

        // Mount point lists are ignored while streaming; only getMountPointsList's own callback
        // uses them.
        override fun onMountPointsBack(list: ArrayList<String>) {
        }
    }

    override fun sdkInit() {
    }

    override fun beforeStart() {
        // All five values are required; for example, port 0 or a blank password only logs an error
        // and starts nothing.
        if (serverIp.isNotBlank() && serverPort > 0 && mountPoint.isNotBlank() && userName.isNotBlank() && passWord.isNotBlank()) {
            // Stops and clears any running client before the field is overwritten.
            stop()
            nTripUtils = NtrIpUtils("", serverIp, serverPort, mountPoint, userName, passWord)
            nTripUtils?.apply {
                nTripCallBack = this@CorsSDK.nTripCallBack
                // The id comes from setDeviceId, or from PhoneUtils when none was set.
                setSnNumber(getDeviceId())
            }
            doRequest()
        } else {
            Log.e(TAG, "清检查参数是否正确")
        }
    }

    override fun doRequest(isRetry: Boolean) {
        // isRetry is not read, so a retry and a first attempt both just start the current client.
        onStart()
    }

    override fun onStart() {
        nTripUtils?.start()
    }

    override fun getDeviceId(): String {
        if (deviceId.isNotEmpty()) {//非空时才需要直接使用
            return deviceId
        }
        return PhoneUtils.getDeviceId()
    }

    /**
     * 获取挂载点列表数据
     */
    override suspend fun getMountPointsList(
        serverIp: String, serverPort: Int
    ): ArrayList<String> = suspendCoroutine { cont ->
        val mountPointsUtils = nTripUtils
        // Returns an empty list only when both the address is empty and the port is not positive,
        // or when a client is already started, which leaves a live stream untouched.
        if ((serverIp.isEmpty() && serverPort <= 0) || (null != mountPointsUtils && mountPointsUtils.isStart)) {
            cont.resume(ArrayList())
        } else {
            // This client has no mount point or credentials and takes over the shared field.
            nTripUtils = NtrIpUtils("", serverIp, serverPort, "", "", "")
            val isBack = AtomicBoolean()
            nTripUtils?.nTripCallBack = object : NtrIpCallBack {
                override fun onMountPointsBack(list: ArrayList<String>) {
                    // The continuation may be resumed only once, so only the first list or state
                    // resumes it.
                    if (isBack.compareAndSet(false, true)) cont.resume(list)
                }

                override fun onStateChange(state: NtrIpCallBack.NtrIpState) {
                    // Any state, such as a refusal, a network error or a disconnect after the
                    // retries, ends the wait with an empty list: no list comes after it.
                    if (isBack.compareAndSet(false, true)) {
                        cont.resume(ArrayList())
                    }
                }
            }
            // Starts this lookup client through onStart.
            doRequest()
        }
    }

    override fun onStop(isSilence: Boolean) {
        // isSilence is not read; this path calls stop, while stop() below calls stopSilent.
        nTripUtils?.run {
            stop()
            nTripUtils = null
        }
    }

    fun stop() {
        nTripUtils?.run {
            stopSilent()
            nTripUtils = null
        }
    }

    /**
     * 将sdk层的error改变为ui层面的状态
     */
    private fun changeNtrIpCodeToUsCode(state: NtrIpCallBack.NtrIpState) = when (state) {
        NtrIpCallBack.NtrIpState.STARTSUCCESS -> DiffCallBack.DiffState.STARTSUCCESS
        NtrIpCallBack.NtrIpState.STARTFAILURE -> DiffCallBack.DiffState.STARTFAILURE
        NtrIpCallBack.NtrIpState.SUCCESS -> DiffCallBack.DiffState.SUCCESS
        // Account and password errors both become AUTHFAILURE, and any state not listed becomes
        // FAILURE.
        NtrIpCallBack.NtrIpState.ACCOUNTERROR -> DiffCallBack.DiffState.AUTHFAILURE
        NtrIpCallBack.NtrIpState.PASSWORDERROR -> DiffCallBack.DiffState.AUTHFAILURE
        NtrIpCallBack.NtrIpState.DISCONNTET -> DiffCallBack.DiffState.DISCONNECT
        NtrIpCallBack.NtrIpState.NETWORKERROR -> DiffCallBack.DiffState.NETWORKERROR
        else -> DiffCallBack.DiffState.FAILURE
    }
}

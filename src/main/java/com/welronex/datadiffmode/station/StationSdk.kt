/*
 * Streams differential data from an NTRIP caster through NtrIpUtils, alternating between two
 * configured servers on each start. beforeStart requires a base name, silently drops any previous
 * client, builds a new one for the chosen server, wires in the callback and device serial, and
 * then reaches onStart through doRequest. The client callback forwards data and GGA requests, and
 * it maps connection states into mState before reporting them to diffCallBack. mState also decides
 * whether baseName exposes its stored value.
 */
package com.welronex.datadiffmode.station

import android.util.Log
import com.welronex.datadiffmode.DiffCallBack
import com.welronex.datadiffmode.DiffModeInf
import com.welronex.netlib.ntrip.NtrIpCallBack
import com.welronex.netlib.ntrip.NtrIpUtils
import com.blankj.utilcode.util.PhoneUtils

class StationSdk : DiffModeInf() {
    companion object {
        val instance: StationSdk by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            StationSdk()
        }
    }

    /**
     * Incremented before use, so the first start uses serverIp[1] (1 % 2), the second serverIp[0],
     * and so on.
     */
    private var index = 0
    private var nTripUtils: NtrIpUtils? = null
    private var serverIp = arrayListOf("cors1.example", "cors2.example")
    private var serverPort = 40599
    private var userName = "DEMO"
    private var passWord = "YOUR_PASSWORD"
    private var mountPoint = "DEMO"
    private var deviceIdValue = ""
    private var baseNameValue = ""
    /**
     * Reads as an empty string unless the connection state is SUCCESS; the setter stores the value
     * regardless.
     */
    var baseName:String
        get() {
            return if (mState == DiffCallBack.DiffState.SUCCESS) {
                baseNameValue
            } else
                ""
        }
        set(value) {
            baseNameValue = value
        }
    /**
     * 基站服务器，两台，每次启动轮换使用
     */
    fun setServerIp(serverIp: String, secondServerIp: String) {
        this.serverIp = arrayListOf(serverIp, secondServerIp)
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

    private var nTripCallBack: NtrIpCallBack = object : NtrIpCallBack {
        override fun onDiffDataBack(dataArray: ByteArray) {
            diffCallBack?.onDiffDataBack(dataArray, DiffCallBack.DiffType.STATION)
        }

        override fun onMountPointsBack(list: ArrayList<String>) {

        }

        override fun getGGA(): String {
            // Returns an empty string when no diffCallBack is attached.
            return diffCallBack?.getGGA() ?: ""
        }

        override fun onStateChange(state: NtrIpCallBack.NtrIpState) {
            // mState is set before notifying, so the baseName getter already reflects the new
            // state inside the listener.
            mState= changeNtrIpCodeToUsCode(state)
            diffCallBack?.onStateChange(
                mState,
                "",
                DiffCallBack.DiffType.STATION
            )
        }

    }

    override fun beforeStart() {
        // index advances even when the method returns early for a blank base name, so a failed
        // attempt still flips the next server choice.
        index++
        if (baseNameValue.isBlank() ) {
            Log.e(TAG, "BaseName不能为空")
            return
        }
        // Silently discards any earlier client so that only one connection is active.
        stop()
        nTripUtils =
            NtrIpUtils(
                "",
                serverIp[index % 2],
                serverPort,
                mountPoint,
                userName,
                passWord,
                baseNameValue
            )
        nTripUtils?.nTripCallBack = nTripCallBack
        nTripUtils?.setSnNumber(getDeviceId())
        doRequest()

    }

    override fun doRequest(isRetry: Boolean) {
        // isRetry is not consulted; every request simply starts the current client.
        onStart()
    }

    override fun sdkInit() {

    }

    override fun onStart() {
        nTripUtils?.start()
    }

    override fun getDeviceId(): String {
        if (deviceIdValue.isNotEmpty()) {
            return deviceIdValue
        }

        return PhoneUtils.getDeviceId()
    }

    override fun setDeviceId(deviceId: String) {
        deviceIdValue = deviceId
    }

    override fun onStop(isSilence: Boolean) {
        // isSilence is not consulted here; onStop always uses the client's stop(), whereas stop()
        // below uses stopSilent(), and both null the reference so repeated calls do nothing.
        nTripUtils?.apply {
            this.stop()
            nTripUtils = null
        }
    }

    fun stop() {
        nTripUtils?.apply {
            this.stopSilent()
            nTripUtils = null
        }
    }

    private fun changeNtrIpCodeToUsCode(state: NtrIpCallBack.NtrIpState): DiffCallBack.DiffState {
        return when (state) {
            NtrIpCallBack.NtrIpState.STARTSUCCESS -> {
                DiffCallBack.DiffState.STARTSUCCESS
            }
            NtrIpCallBack.NtrIpState.STARTFAILURE -> {
                DiffCallBack.DiffState.STARTFAILURE
            }

            NtrIpCallBack.NtrIpState.SUCCESS -> {
                DiffCallBack.DiffState.SUCCESS
            }

            //鉴权失败
            NtrIpCallBack.NtrIpState.ACCOUNTERROR, NtrIpCallBack.NtrIpState.PASSWORDERROR -> {
                DiffCallBack.DiffState.AUTHFAILURE
            }
            NtrIpCallBack.NtrIpState.DISCONNTET -> {
                DiffCallBack.DiffState.DISCONNECT
            }

            //网络连接异常
            NtrIpCallBack.NtrIpState.NETWORKERROR -> {
                DiffCallBack.DiffState.NETWORKERROR
            }


            else -> DiffCallBack.DiffState.FAILURE
        }
    }

}

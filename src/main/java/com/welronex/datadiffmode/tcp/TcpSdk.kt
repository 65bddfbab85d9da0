/*
 * Singleton that plugs a TcpUtils connection into the DiffModeInf lifecycle and forwards its
 * differential data, GGA requests and state changes to diffCallBack, tagged as TCP. Callers set
 * the server IP and port first. beforeStart then checks them, silently drops any earlier
 * connection, and builds a new TcpUtils carrying the callback and a serial number. It then starts
 * the connection through doRequest and onStart. onStop and stop both stop the connection and null
 * the field; stop does so through stopSilent.
 */
package com.welronex.datadiffmode.tcp

import android.util.Log
import com.welronex.datadiffmode.DiffCallBack
import com.welronex.datadiffmode.DiffModeInf
import com.welronex.netlib.tcp.TcpCallBack
import com.welronex.netlib.tcp.TcpUtils
import com.blankj.utilcode.util.PhoneUtils

class TcpSdk private constructor() : DiffModeInf() {

    companion object {
        val instance: TcpSdk by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TcpSdk() }
    }

    private var tcpUtils: TcpUtils? = null
    private var serverIp: String = ""
    private var serverPort: Int = 0
    private var deviceId: String = ""

    override fun sdkInit() {
    }

    fun setServerIp(serverIp: String) {
        this.serverIp = serverIp
    }

    fun setServerPort(serverPort: Int) {
        this.serverPort = serverPort
    }

    override fun beforeStart() {
        // A blank IP or a port of zero or less aborts here, so no connection object is created and
        // nothing starts.
        if (serverIp.isBlank() || serverPort <= 0) {
            Log.e(TAG, "清检查参数是否正确")
            return
        }
        // The earlier connection is stopped first; otherwise the field would be overwritten
        // without that instance ever being stopped.
        stop()

        tcpUtils = TcpUtils(serverIp, serverPort)

        tcpUtils?.tcpCallBack = tcpCallBack

        // The serial is read once at this point, so setDeviceId only affects connections built
        // after it is called.
        tcpUtils?.setSnNumber(getDeviceId())

        doRequest()

    }

    /**
     * isRetry is ignored: a retry and a first start both just call onStart.
     */
    override fun doRequest(isRetry: Boolean) {
        onStart()
    }

    override fun onStart() {
        tcpUtils?.start()
    }

    override fun getDeviceId(): String {
        // An explicitly set id wins; while it is empty, the phone's device id is used instead.
        if (deviceId.isNotEmpty()) {
            return deviceId
        }
        return PhoneUtils.getDeviceId()
    }

    override fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    override fun onStop(isSilence: Boolean) {
        tcpUtils?.let {
            it.stop()
            tcpUtils = null
        }
    }

    fun stop() {
        tcpUtils?.let {
            it.stopSilent()
            tcpUtils = null
        }
    }

    private val tcpCallBack = object : TcpCallBack {

        override fun onDiffDataBack(dataArray: ByteArray) {
            diffCallBack?.onDiffDataBack(dataArray, DiffCallBack.DiffType.TCP)
        }

        override fun getGGA(): String {
            // Returns an empty string when no diffCallBack is registered.
            return diffCallBack?.getGGA() ?: ""
        }

        override fun onStateChange(state: TcpCallBack.TcpState) {
            diffCallBack?.onStateChange(changeTcpCodeToUsCode(state),"",DiffCallBack.DiffType.TCP)
        }
    }

    /**
     * Only SUCCESS, DISCONNTET and NETWORKERROR keep a specific meaning; every other TCP state
     * becomes FAILURE.
     */
    private fun changeTcpCodeToUsCode(tcpState: TcpCallBack.TcpState) =
            when (tcpState) {
                TcpCallBack.TcpState.SUCCESS -> DiffCallBack.DiffState.SUCCESS
                TcpCallBack.TcpState.DISCONNTET -> DiffCallBack.DiffState.DISCONNECT
                TcpCallBack.TcpState.NETWORKERROR -> DiffCallBack.DiffState.NETWORKERROR
                else -> DiffCallBack.DiffState.FAILURE
            }

}

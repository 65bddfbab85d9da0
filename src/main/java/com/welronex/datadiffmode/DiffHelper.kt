/*
 * Holds one active differential mode and forwards start, restart, stop and device-id calls to it;
 * these calls do nothing until setDiffModel supplies a mode. The other helpers pass through to a
 * given CorsSDK, CorsPlusSDK or RadioSdk, each in a suspend form and in a callback form launched
 * on Dispatchers.IO.
 */
package com.welronex.datadiffmode

import android.content.Context
import com.welronex.datadiffmode.cors.CorsSDK
import com.welronex.datadiffmode.corsplus.CorsPlusSDK
import com.welronex.datadiffmode.radio.RadioSdk
import com.welronex.datadiffmode.station.StationSdk
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DiffHelper private constructor(context: Context = Utils.getApp()) {

    private val context: Context = context
    private var mContext = context
    private var diffModel: DiffModeInf? = null
    private var isNeedReStart = false


    companion object {
        @Volatile
        private var instance: DiffHelper? = null

        /**
         * Double-checked locking on the volatile field; the context argument only matters on the
         * first call, and later calls return the existing instance.
         */
        fun getInstance(context: Context = Utils.getApp()): DiffHelper {
            return instance ?: synchronized(this) {
                instance ?: DiffHelper(context).also {
                    instance = it
                }
            }
        }
    }

    /**
     * Switching modes first stops the old one with onStop(true), then gives the new one the same
     * stored context.
     */
    fun setDiffModel(diffModel: DiffModeInf) {
        if (this.diffModel == null) {
            this.diffModel = diffModel
            this.diffModel?.setContext(mContext)
        } else {
            this.diffModel?.onStop(true)
            this.diffModel = diffModel
            this.diffModel?.setContext(mContext)
        }
    }

    fun setDeviceId(deviceId: String) {
        diffModel?.setDeviceId(deviceId)
    }

    fun startDiff() {
        diffModel?.beforeStart()
    }

    fun restartDiff() {
        // Stop, then beforeStart; onStop uses its default argument here, unlike the switch in
        // setDiffModel.
        diffModel?.onStop()
        diffModel?.beforeStart()
    }

    fun stopDiff() {
        diffModel?.onStop()
    }

    fun getBaseName(): String {
        // Only a StationSdk mode yields a base name; no mode, or any other mode type, gives an
        // empty string.
        return if (diffModel == null) {
            ""
        } else (diffModel as? StationSdk)?.baseName ?: ""
    }


    /**
     * 获取挂载点方法集合 适用于CorsSDK
     */
    suspend fun getMountPointsList(corsSDK: CorsSDK, serverIp: String, serverPort: Int): ArrayList<String> {
        return corsSDK.getMountPointsList(serverIp, serverPort)
    }

    /**
     * 获取挂载点方法集合 适用于CorsSDK
     */
    fun getMountPointsList(corsSDK: CorsSDK, serverIp: String, serverPort: Int, callBack: ((ArrayList<String>) -> Unit)? = null) {
        // Returns at once; the callback runs later on an IO worker thread, so UI work inside it
        // must switch threads.
        CoroutineScope(Dispatchers.IO).launch {
            callBack?.invoke(corsSDK.getMountPointsList(serverIp, serverPort))
        }
    }

    /**
     * CorsPlus登录
     */
    suspend fun loginCorsPlus(corsPlusSDK: CorsPlusSDK, userName: String, passWord: String, serverIp: String = "203.0.113.10", serverPort: Int = 12654): ArrayList<String> {
        // Without explicit values, a fixed default server address and port are used.
        return corsPlusSDK.loginCorsPlus(userName, passWord, serverIp, serverPort)
    }

    /**
     * CorsPlus登录
     */
    fun loginCorsPlus(corsPlusSDK: CorsPlusSDK, userName: String, passWord: String, serverIp: String = "203.0.113.10", serverPort: Int = 12654, callBack: ((ArrayList<String>) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            callBack?.invoke(corsPlusSDK.loginCorsPlus(userName, passWord, serverIp, serverPort))
        }
    }

    /**
     * 获取电台信息
     */
    fun getRadioInfo(radioSdk: RadioSdk, callBack: ((ArrayList<String>) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            // A Kotlin safe call skips evaluating its argument, so with a null callback
            // getRadioInfo is never called.
            callBack?.invoke(radioSdk.getRadioInfo())
        }
    }

    /**
     * 获取电台信息
     */
    suspend fun getRadioInfo(radioSdk: RadioSdk): ArrayList<String> {
        return radioSdk.getRadioInfo()
    }

    /**
     * 修改电台信息
     */
    suspend fun setRadio(radioSdk: RadioSdk, stationId: String, receive: String, send: String, port: String): Boolean {
        return radioSdk.setRadio(stationId, receive, send, port)
    }

    /**
     * 修改电台信息
     */
    fun setRadio(radioSdk: RadioSdk, stationId: String, receive: String, send: String, port: String, callBack: ((Boolean) -> Unit)?) {
        CoroutineScope(Dispatchers.IO).launch {
            callBack?.invoke(radioSdk.setRadio(stationId, receive, send, port))
        }
    }


}

/*
 * Wraps two OTA engines behind one app-wide helper: OtaUtils, which takes a File and the device
 * address, and AllyOtaUtils, which takes a file path and keeps its own connection state. Each
 * public upgrade call connects if needed, then starts the transfer on an IO coroutine and returns
 * at once. OtaUtils progress is reposted to the main thread before reaching the caller.
 * getInstance(activity) must run before the no-argument getInstance(), and a device must be
 * connected before upDate or allayUpDate will start.
 */
package com.welronex.blelib

import android.app.Activity
import android.util.Log
import com.welronex.blelib.ota.AllyOtaUtils
import com.welronex.blelib.ota.OtaUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Only getInstance(activity) can build the helper; the activity it receives is kept in mActivity
 * and is required by both upgrade paths.
 */
class OtaHelper private constructor(activity: Activity) {
    private var Tag = this.javaClass.simpleName
    private val otaUtils: OtaUtils by lazy {
        OtaUtils()
    }
    /**
     * Built on first use, after mActivity has been set, so the engine is initialised with the
     * activity whenever one is held.
     */
    private val allyOtaUtils: AllyOtaUtils by lazy {
        val allyOtaUtils = AllyOtaUtils()
        mActivity?.let { allyOtaUtils.init(it) }
        allyOtaUtils
    }
    private var mActivity: Activity? = activity
    /**
     * Set to the address after a Connected report and reset to empty on ConnectError or
     * NotSupport; the already-connected branch leaves it unchanged.
     */
    private var deviceMac = ""

    companion object {
        @Volatile
        private var instance: OtaHelper? = null
        /**
         * Double-checked locking: only the first call's activity is used, and later activities are
         * ignored until close() runs.
         */
        fun getInstance(activity: Activity): OtaHelper {
            return instance ?: synchronized(this) {
                instance ?: OtaHelper(activity).also { instance = it }
            }
        }

        /**
         * Throws NullPointerException if getInstance(activity) was never called or close() has
         * since cleared the instance.
         */
        fun getInstance(): OtaHelper {
            return instance!!
        }

        /**
         * Only the static reference is dropped; the next getInstance(activity) builds a new helper
         * with a new engine set.
         */
        fun close() {
            instance?.let {
                instance = null
            }
        }
    }

    init {
        otaUtils.init()
    }

    /**
     * 一键连接并升级
     * @param mac 设备mac地址
     * @param updateFile 升级包文件
     * @param callBack 升级回调
     */
    fun oneKeyUpDate(
        mac: String,
        updateFile: File,
        callBack: ((state: OtaUtils.OtaState, progress: Int, total: Int, msg: String) -> Unit)? = null
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // An existing connection skips connectBle entirely, so no Connected callback reaches
            // the caller on this path.
            if (otaUtils.isConnect(mac)) {
                if (mActivity != null) upDate(mac, updateFile, callBack)
            } else {
                // Connected starts upDate; the two failure states are forwarded on the main thread
                // with progress 0, total 0 and an empty message.
                otaUtils.connectBle(mac) { state, progress, msg ->
                    when (state) {
                        OtaUtils.OtaState.Connected -> {
                            if (mActivity != null) upDate(mac, updateFile, callBack)
                            deviceMac = mac
                        }

                        OtaUtils.OtaState.ConnectError -> {
                            CoroutineScope(Dispatchers.Main).launch {
                                callBack?.invoke(state, 0, 0, "")
                            }
                            deviceMac = ""
                        }

                        OtaUtils.OtaState.NotSupport -> {
                            CoroutineScope(Dispatchers.Main).launch {
                                callBack?.invoke(state, 0, 0, "")
                            }
                            otaUtils.destroy(mac)
                            deviceMac = ""
                        }

                        else -> null
                    }
                }
            }
        }
    }

    /**
     * 一键连接并升级
     * @param mac 设备mac地址
     * @param updateFilePath  升级包文件路径
     * @param bleType 连接的设备
     * @param mOtaCallBack 升级进度
     */
    fun oneKeyAllyUpDate(
        mac: String,
        updateFilePath: String,
        bleType: Int = 0,
        mOtaCallBack: ((state: AllyOtaUtils.OtaState, progress: Long, updateState: Long) -> Unit)? = null
    ) {
        // Callbacks are registered before the coroutine starts, so both the connect-and-update and
        // direct-update paths report through mOtaCallBack.
        allyOtaUtils.setCallBack()
        allyOtaUtils.setUpdateCallBack(mOtaCallBack)
        CoroutineScope(Dispatchers.IO).launch {
            // The check takes no address, so any existing ally connection goes straight to
            // allayUpDate, and mac and bleType go unused.
            if (allyOtaUtils.isConnected) {
                if (mActivity != null) {
                    Log.e(Tag, "蓝牙已经连接直接升级")
                    allayUpDate(updateFilePath, mOtaCallBack)
                }
            } else {
                Log.e(Tag, "蓝牙未连接去连接")
                allyOtaUtils.connectBleWithUpdate(mac, updateFilePath, bleType, mOtaCallBack)
            }
        }
    }

    /**
     * Progress from connectBle is dropped, and the callback is not moved to the main thread here.
     */
    fun connect(mac: String, callBack: ((state: OtaUtils.OtaState, msg: String) -> Unit)? = null) {
        otaUtils.connectBle(mac) { state, progress, msg ->
            callBack?.invoke(state, msg)
        }
    }

    fun upDate(
        address: String, updateFile: File, callBack: ((
            state: OtaUtils.OtaState,
            progress: Int,
            total: Int,
            msg: String
        ) -> Unit)? = null
    ) {
        // Checked synchronously before launching, so an unconnected call only logs and never
        // invokes callBack.
        if (!otaUtils.isConnect(address)) {
            Log.e(Tag, "请先连接设备")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            mActivity?.let {
                // A null erase address ends the upgrade silently with no callback.
                val updateAddress = otaUtils.getEraseAddress(it, updateFile)
                if (updateAddress != null) {
                    otaUtils.upDate(updateAddress, updateFile) { progress, total, msg, state ->
                        CoroutineScope(Dispatchers.Main).launch {
                            callBack?.invoke(state, progress, total, msg ?: "")
                        }
                    }
                }
            }
        }
    }

    /**
     * 手动升级
     * @param updateFilePath  升级包文件路径
     * @param mOtaCallBack 升级进度
     */
    fun allayUpDate(
        updateFilePath: String,
        mOtaCallBack: ((state: AllyOtaUtils.OtaState, progress: Long, updateState: Long) -> Unit)? = null
    ) {
        allyOtaUtils.setCallBack()
        allyOtaUtils.setUpdateCallBack(mOtaCallBack)
        if (!allyOtaUtils.isConnected) {
            Log.e(Tag, "请先连接设备")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            mActivity?.let {
                allyOtaUtils.update(updateFilePath, mOtaCallBack)
            }
        }
    }


    /**
     * Releases only the OtaUtils link for this address; AllyOtaUtils is released separately by
     * destroyAlly.
     */
    fun destroy(address: String) {
        otaUtils.destroy(address)
    }

    fun destroyAlly() {
        allyOtaUtils.destroy()
    }

}

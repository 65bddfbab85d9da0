/*
 * Keeps one classic Bluetooth serial (RFCOMM) link to a device. init gets the default adapter,
 * asks for it to be switched on if it is off, and registers a receiver for adapter state changes.
 * connect opens the socket on a new thread, which then reads in a loop and hands the data to
 * connectCallBack. The socket field is the shared state: disconnect nulls it before closing, and
 * the reader thread compares it with its own socket to tell a deliberate close from a failure.
 * After a failure, or when the adapter turns back on, reConnect repeats init and connect if the
 * last close was by the system.
 */
package com.welronex.blelib.connect

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.welronex.blelib.base.ControlRunnable
import java.io.IOException
import java.util.UUID

/**
 * 经典蓝牙(SPP)连接类
 *
 */
open class Ble20Connect : BaseConnect() {
    /**
     * The tag is the simple name of the runtime class, so a subclass logs under its own name.
     */
    private val Tag = javaClass.simpleName
    /**
     * Created in init, then destroyed and nulled in disconnect; the init inside reConnect creates
     * it again.
     */
    private var controlRunnable: ControlRunnable? = null

    /**
     * 上下文activity
     */
    private var act: Activity? = null

    private var mBluetoothAdapter: BluetoothAdapter? = null

    //串口服务的uuid
    private val sppUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * 当前的连接,断开时置空;读线程以此判断连接是否被手动断开
     */
    @Volatile
    private var socket: BluetoothSocket? = null

    /**
     * 蓝牙状态切换监听
     */
    private var bluetoothReceiver: BluetoothReceiver? = null

    //标识系统主动断开连接
    private var isCloseBySystem = false

    /**
     * 初始化蓝牙
     *
     * @param activity
     * @return boolean 蓝牙开启
     */
    @SuppressLint("MissingPermission")
    override fun init(activity: Activity): Boolean {
        this.act = activity
        // On devices without Bluetooth this is null, and init returns false after creating the
        // ControlRunnable.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (controlRunnable == null) {
            controlRunnable = ControlRunnable()
        }
        if (mBluetoothAdapter == null) {
            return false
        }
        if (mBluetoothAdapter?.isEnabled != true) {
            Log.e(Tag, "用户未打开蓝牙")
            // enable() only requests the switch, and init still returns true. The STATE_ON
            // broadcast arrives later and triggers reConnect.
            mBluetoothAdapter?.enable()
        }
        //监听蓝牙状态广播,只注册一次
        if (bluetoothReceiver == null) {
            val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            bluetoothReceiver = BluetoothReceiver()
            // Registered on the activity. Only disconnect(false) unregisters it, so it keeps
            // working across system drops.
            act?.registerReceiver(bluetoothReceiver, filter)
        }
        return true
    }

    /**
     * 连接蓝牙: the socket is connected and then read on one background thread
     */
    @SuppressLint("MissingPermission")
    override fun connect(bleMac: String, device: BluetoothDevice?): Boolean {
        val adapter = mBluetoothAdapter ?: return false
        if (bleMac.isEmpty()) {
            connectCallBack?.connectStateChanged(ConnectCallBack.ConnectState.DisConnected, "")
            return false
        }
        // The device passed in wins; otherwise the device is looked up by MAC. This happens before
        // the isConnect check, so a rejected call still replaces the current device.
        setCurConnectDev(device ?: adapter.getRemoteDevice(bleMac))
        device?.name?.let {
            setDeviceName(it)
        }
        // An already live socket makes connect return false without opening a second one.
        if (isConnect()) {
            return false
        }
        setDeviceMac(bleMac)
        val dev = getCurConnectDev() ?: return false
        if (isNeedBond()) {
            pairDevice(dev)
        }
        connectCallBack?.connectStateChanged(ConnectCallBack.ConnectState.Connecting, "")
        // The blocking connect and the reads run off the caller's thread. connect returns true as
        // soon as the thread starts, and the outcome arrives only through connectCallBack.
        Thread {
            var s: BluetoothSocket? = null
            try {
                //扫描会拖慢连接
                adapter.cancelDiscovery()
                s = dev.createRfcommSocketToServiceRecord(sppUUID)
                // The socket is published before the blocking connect, so a disconnect() during
                // connect can close it, after which the catch sees socket !== s and stays silent.
                socket = s
                s.connect()
                isCloseBySystem = false
                // As on BLE, a link that is up counts as made by the system, so a later drop
                // reconnects.
                setConnectByHand(false)
                connectCallBack?.connectStateChanged(ConnectCallBack.ConnectState.Connected, "")
                val input = s.inputStream
                val buffer = ByteArray(1024)
                while (true) {
                    val len = input.read(buffer)
                    // read returns -1 at end of stream; throwing sends a remote close down the
                    // same catch path as an I/O error.
                    if (len < 0) {
                        throw IOException("连接已断开")
                    }
                    if (len > 0) {
                        // copyOf(len) hands the callback its own array, because the buffer is
                        // overwritten by the next read. For example, a 20-byte read passes 20
                        // bytes, not 1024.
                        connectCallBack?.readValue(buffer.copyOf(len), 1)
                    }
                }
            } catch (e: IOException) {
                // A socket that disconnect() has already dropped was closed by hand.
                if (s != null && socket === s) {
                    Log.e(Tag, "连接异常断开 ${e.message}")
                    // disconnect(true) keeps the receiver and sets isCloseBySystem, so the
                    // reConnect below will try again unless the link is marked as made by hand.
                    disconnect(true)
                    if (!isConnectByHand()) {
                        reConnect()
                    }
                }
            }
        }.start()
        return true
    }

    /**
     * 发送蓝牙数据,经队列时整条消息作为一包发送
     */
    override fun sendBleMsg(
        msg: ByteArray,
        isNeedThreadPool: Boolean,
        isNeedSpecialCommand: Boolean
    ): Boolean {
        if (!isConnect()) {
            return false
        }
        if (isNeedThreadPool) {
            // The queued path reports true once the message is handed to ControlRunnable, not when
            // it is written.
            controlRunnable?.putMessage(msg, this, isNeedSpecialCommand)
            return true
        }
        return try {
            // apply returns the stream, so the result is true after a write and flush, false when
            // there is no socket, and false when the write throws.
            socket?.outputStream?.apply {
                write(msg)
                flush()
            } != null
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    override fun sendBleMsg(
        msg: String,
        isNeedThreadPool: Boolean,
        isNeedSpecialCommand: Boolean
    ): Boolean {
        // Kotlin's toByteArray() encodes as UTF-8.
        return sendBleMsg(msg.toByteArray(), isNeedThreadPool, isNeedSpecialCommand)
    }

    /**
     * 经典蓝牙没有单独的OTA通道,直接写入
     */
    override fun sendOtaMsg(msg: ByteArray): Boolean {
        // Passes false for isNeedThreadPool, so the write happens on the calling thread and its
        // result is returned.
        return sendBleMsg(msg, false)
    }

    /**
     * 断开连接
     * bySystem true 系统断开 false 主动断开
     */
    override fun disconnect(bySystem: Boolean): Boolean {
        val s = socket
        // Nulling the field first makes isConnect() false at once and lets the reader thread's
        // identity check treat the resulting exception as a deliberate close.
        socket = null
        try {
            s?.inputStream?.close()
            s?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            isCloseBySystem = bySystem
            controlRunnable?.destroy()
            controlRunnable = null
            // Only a manual disconnect unregisters the receiver, so after a system drop a STATE_ON
            // broadcast can still trigger reConnect.
            if (bluetoothReceiver != null && !bySystem) {
                act?.unregisterReceiver(bluetoothReceiver)
                bluetoothReceiver = null
            }
            // A manual disconnect always reports DisConnected. A system drop reports it only when
            // the link is marked as made by hand, which the reader thread clears after connecting.
            if (!bySystem || isConnectByHand()) {
                connectCallBack?.connectStateChanged(ConnectCallBack.ConnectState.DisConnected, "")
            }
        }
        // Returns true even when there was no socket or when closing threw.
        return true
    }

    override fun isConnect(): Boolean {
        // No socket means not connected.
        return socket?.isConnected == true
    }

    /**
     * 经典蓝牙不支持BLE的OTA服务
     */
    override fun bleState(): Int {
        // Always reports 0.
        return 0
    }

    /**
     * 系统断开后重新连接
     */
    private fun reConnect() {
        // A manual disconnect sets isCloseBySystem to false, so nothing happens after one.
        if (isCloseBySystem) {
            getCurConnectDev()?.let {
                // init recreates the ControlRunnable that disconnect destroyed; the receiver is
                // not registered a second time because the field is still set.
                act?.let { activity -> init(activity) }
                // Reuses the MAC that the previous connect stored with setDeviceMac.
                connect(getDeviceMac(), it)
            }
        }
    }

    /**
     * 广播监听
     */
    inner class BluetoothReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra reads as 0, which matches none of the four states, so the broadcast
            // is ignored.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                BluetoothAdapter.STATE_OFF -> {
                    connectCallBack?.bleStateChanged(ConnectCallBack.ConnectState.Closed, true)
                    if (socket != null) {
                        // This closes any socket the adapter shutdown left behind, through the
                        // same system-drop path the reader uses.
                        disconnect(true)
                    }
                    // As on BLE, Bluetooth going off is reported as DisConnected; disconnect has
                    // already reported it for a link made by hand.
                    if (!isConnectByHand()) {
                        connectCallBack?.connectStateChanged(ConnectCallBack.ConnectState.DisConnected, "")
                    }
                }
                BluetoothAdapter.STATE_TURNING_OFF -> {
                    connectCallBack?.bleStateChanged(ConnectCallBack.ConnectState.Closing, true)
                }
                BluetoothAdapter.STATE_ON -> {
                    connectCallBack?.bleStateChanged(ConnectCallBack.ConnectState.Opened, true)
                    // Tries to restore the link only if the last close was by the system, for
                    // example after Bluetooth was switched off while connected.
                    reConnect()
                }
                BluetoothAdapter.STATE_TURNING_ON -> {
                    connectCallBack?.bleStateChanged(ConnectCallBack.ConnectState.Opening, true)
                }
            }
        }
    }
}

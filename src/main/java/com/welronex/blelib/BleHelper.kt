/*
 * Wraps Bluetooth scanning and connecting behind one shared object that holds an Activity.
 * Scanning, paired-device lookup and unpairing go to BleScanUtils. Each connect path picks one of
 * two connection handlers, Ble40Connect for LE-typed devices and Ble20Connect otherwise, and
 * stores it in connectUtils. The send, state and type queries then read that stored handler. The
 * connect paths always run in the same order: drop any live connection, stop scanning, init the
 * handler with the activity, pass it the manual-link flag and callback, then connect.
 * getInstance(activity) must run before the no-argument getInstance.
 */
package com.welronex.blelib

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.welronex.blelib.connect.BaseConnect
import com.welronex.blelib.connect.Ble20Connect
import com.welronex.blelib.connect.Ble40Connect
import com.welronex.blelib.connect.ConnectCallBack
import com.welronex.blelib.scan.BleScanUtils
import com.welronex.blelib.scan.ScanCallBack
import java.util.ArrayList

class BleHelper private constructor(activity: Activity) {
    companion object {
        @Volatile
        private var instance: BleHelper? = null

        fun getInstance(activity: Activity): BleHelper {
            // Double-checked locking on the volatile field, so the first Activity passed wins;
            // later calls with another Activity get back the instance still holding the first one.
            return instance ?: synchronized(this) {
                instance ?: BleHelper(activity).also { instance = it }
            }
        }

        fun getInstance(): BleHelper {
            // Throws NullPointerException if called before getInstance(activity) or after close.
            return instance!!
        }

        /**
         * Only drops the shared reference; it does not disconnect or stop a scan, so a later
         * getInstance(activity) builds a fresh helper with no handler.
         */
        fun close() {
            if (instance != null) {
                instance = null
            }
        }
    }

    /**
     * The constructor value is not stored; the code compares ordinals, which match the Android
     * BluetoothDevice type constants (unknown 0, classic 1, LE 2, dual 3).
     */
    enum class BleType(value: Int) { UNKNOWN(0), CLASSIC(1), LE(2), DUAL(3) }

    private var act: Activity? = activity
    private var device: BluetoothDevice? = null
    private var scanCallBack: ScanCallBack? = null
    private var connectCallBack: ConnectCallBack? = null
    private var Tag: String = javaClass.simpleName
    /**
     * Default button labels for the location settings screen; setCustomString replaces them.
     */
    private var ok = "完成"
    private var cancel = "取消"

    private var connectUtils: BaseConnect? = null
    /**
     * Lazy single instances, so every connection of the same kind reuses the same handler object.
     */
    private val bleScanUtils: BleScanUtils by lazy{BleScanUtils()}
    private val ble20Connect: Ble20Connect by lazy { Ble20Connect() }
    private val ble40Connect: Ble40Connect by lazy { Ble40Connect() }

    //设置打开Gps提示按钮文字
    fun setCustomString(ok: String, cancel: String) {
        this.ok = ok
        this.cancel = cancel
    }

    /**
     * Runs from startScan, stopScan and getDeviceFromPairList, so a permission request can appear
     * on any of them while the permission is missing.
     */
    private fun init() {
        //检查权限
        checkBluetoothPermission()

    }

    //开始扫描，并返回扫描设备
    fun startScan(scanCallBack: ScanCallBack? = null) {
        //判断GPS是否打开

        if (isGpsOpen()) {
            //(按需求添加自己的代码)
            init()
            //判断蓝牙是否打开
            act?.let {
                // On init failure the caller is told BleError, and no scan is started.
                if (!bleScanUtils.init(it)) {
                    // An explicit callback argument takes precedence over the one stored by
                    // setScanCallBack, here and in the other branches.
                    if(scanCallBack != null)
                        scanCallBack.scanStateChanged(ScanCallBack.ScanState.BleError, "")
                    else
                        this.scanCallBack?.scanStateChanged(ScanCallBack.ScanState.BleError, "")
                    // let is inline, so this returns from startScan itself and skips the scan.
                    return
                }
            }
            if (scanCallBack != null)
                bleScanUtils.startScan(scanCallBack)
            else
                bleScanUtils.startScan(this.scanCallBack)
        } else {
            //跳转GPS设置界面
            if(scanCallBack != null)
                scanCallBack.scanStateChanged(ScanCallBack.ScanState.NotOpenGps, "")
            else
                this.scanCallBack?.scanStateChanged(ScanCallBack.ScanState.NotOpenGps, "")
            requestOpenGps()
        }
    }

    fun setScanCallBack(scanCallBack: ScanCallBack? = null) {
        this.scanCallBack = scanCallBack
    }

    /**
     * Unlike startScan, the result of the scanner init is ignored here and the pair list is read
     * anyway.
     */
    private fun getDeviceFromPairList(bleName: String, bleMac: String) : BluetoothDevice? {
        init()
        act?.let {
            bleScanUtils.init(it)
        }
        return bleScanUtils.getDeviceFromPairList(bleName, bleMac)
    }

    /**
     * Kept for the next connect and handed to the live connection too.
     */
    fun setConCallBack(connectCallBack: ConnectCallBack? = null) {
        this.connectCallBack = connectCallBack
        // With no handler yet, the callback is only stored and is handed over at the next connect.
        connectUtils?.setConCallBack(connectCallBack)
    }

    fun connect(device: BluetoothDevice, notSilentLink: Boolean = true) {
        this.act.let {
            // Blocks the calling thread for 500 ms after closing a live link before the handler is
            // replaced.
            if (connectUtils != null && connectUtils!!.isConnect()) {
                connectUtils?.disconnect()
                connectUtils = null
                Thread.sleep(500)
            }

            Log.e(Tag, "----------${device.type}")
            // device.type 2 (LE) gives Ble40Connect; classic 1, dual 3 and unknown 0 all give
            // Ble20Connect.
            if (device.type == BleType.LE.ordinal)
                connectUtils = ble40Connect
            else
                connectUtils = ble20Connect

            stopScan()
            act?.let { activity -> connectUtils?.init(activity) }
            connectUtils?.setIsConnectByHand(notSilentLink)
            connectUtils?.setConCallBack(connectCallBack)
            connectUtils?.connect(device.address, device)
        }
    }

    /**
     * A deviceType of 0 defers to device.type; any other value overrides it, e.g. deviceType 3
     * selects Ble20Connect even for a device reporting LE.
     */
    @Throws(InterruptedException::class)
    fun connect(device: BluetoothDevice, deviceType:Int = 0, notSilentLink: Boolean = true) {
        this.act.let {
            if (connectUtils != null && connectUtils!!.isConnect()) {
                connectUtils?.disconnect()
                connectUtils = null
                Thread.sleep(500)
            }

            Log.e(Tag, "----------${device.type}")
            if (deviceType == 0) {
                if (device.type == BleType.LE.ordinal)
                    connectUtils = ble40Connect
                else
                    connectUtils = ble20Connect
            }
            else {
                if (deviceType == BleType.LE.ordinal)
                    connectUtils = ble40Connect
                else
                    connectUtils = ble20Connect
            }

            stopScan()
            act?.let { activity -> connectUtils?.init(activity) }
            connectUtils?.setIsConnectByHand(notSilentLink)
            connectUtils?.setConCallBack(connectCallBack)
            connectUtils?.connect(device.address, device)
        }
    }

    /**
     * Looks the device up by name and MAC in the pair list; unlike connect, it does not sleep
     * after dropping a live connection.
     */
    fun reConnect(bleName: String, bleMac: String, bleType:Int = BleType.CLASSIC.ordinal, notSilentLink: Boolean = true) : Boolean{

        if (connectUtils != null && connectUtils!!.isConnect()) {
            connectUtils?.disconnect()
            connectUtils = null
        }
        var pairedDevice: BluetoothDevice? = null
        if (bleType == BleType.LE.ordinal) {
            connectUtils = ble40Connect
            pairedDevice = getDeviceFromPairList(bleName, bleMac)
        }
        else {
            connectUtils = ble20Connect
            pairedDevice = getDeviceFromPairList(bleName, bleMac)
        }
        // Only classic (1) and dual (3) need a paired match; LE (2) or unknown (0) continue with a
        // null device and connect by MAC.
        if (pairedDevice == null && (bleType == BleType.CLASSIC.ordinal || bleType == BleType.DUAL.ordinal))
            return false

        act?.let {
            connectUtils?.init(it)
        }
        stopScan()
        connectUtils?.setIsConnectByHand(notSilentLink)
        connectUtils?.setConCallBack(connectCallBack)
        // pairedDevice may be null here for LE; the handler then has only the MAC to work with.
        connectUtils?.connect(bleMac, pairedDevice)
        // True means a connect was issued, not that it succeeded.
        return true
    }

    @Throws(InterruptedException::class)
    fun reConnectByMac(bleMac: String, bleType:Int = 0) : Boolean {
        var isConnecting = false
        if (bleType == 0) {
            val device = getBlueDevice(bleMac)
            if (device == null)
                return false
            if (device.type != BleType.UNKNOWN.ordinal) {
                isConnecting = true
                connect(device)
            }
        }
        else {
            val device = getBlueDevice(bleMac, bleType)
            if (device == null)
                return false
            isConnecting = true
            // Passing bleType resolves to the deviceType overload, which forces the handler choice
            // from bleType.
            connect(device, bleType)
        }
        return isConnecting
    }

    fun getBlueDevice(bleMac: String, bleType: Int = 0) : BluetoothDevice? {
        return bleScanUtils.getBleDevice(bleMac, bleType)
    }

    fun disConnect() {
        // Unlike the disconnects inside the connect paths, this clears the handler's reconnect
        // flag first. Dropping the handler makes bleState and bleType return -1 and isConnected
        // false.
        connectUtils?.setIsNeedReconnect(false)
        connectUtils?.disconnect()
        connectUtils = null
    }

    fun getScanDeviceList(): ArrayList<BluetoothDevice>? {
        return bleScanUtils.getCurrentScanList()
    }

    fun getBondDeviceList(): ArrayList<BluetoothDevice>? {
        return bleScanUtils.bondedDevices
    }

    fun unpairDevice(device: BluetoothDevice) : Boolean {
        return bleScanUtils.unpairDevice(device)
    }

    //发送字符串
    fun sendBleMsg(msg: String) {
        // A message sent while not connected is silently dropped, and the caller gets no result.
        if (connectUtils != null && connectUtils!!.isConnect()) {
            connectUtils?.sendBleMsg(msg, true)
        }
    }

    //发送字节数组
    fun sendBleMsg(msg: ByteArray) {
        if (connectUtils != null && connectUtils!!.isConnect()) {
            connectUtils?.sendBleMsg(msg, true)
        }
    }

    private fun sendOtaMsg(msg: ByteArray) : Boolean{
        if (connectUtils == null)
            return false
        return connectUtils?.sendOtaMsg(msg)!!
    }

    /**
     * False without a handler. Otherwise an LE handler with isSendBoot false gets the single byte
     * 0x88 through its OTA path, and every other case sends the text command through the normal
     * send; the handler's own result is returned.
     */
    fun sendOtaMsg(isSendBoot: Boolean = false) : Boolean {
        if (connectUtils == null)
            return false
        if (!isSendBoot) {
            if (connectUtils is Ble40Connect) {
                return connectUtils!!.sendOtaMsg(byteArrayOf(0x88.toByte()))
            }
            else {

                return connectUtils?.sendBleMsg("\r\nbtboot\r\n")!!
            }
        }
        else
            return connectUtils?.sendBleMsg("\r\nbtboot\r\n")!!
    }

    fun stopScan() {
        // Re-inits the scanner with the activity before stopping, so it can be called even if no
        // scan was started. It also runs the permission check.
        init()
        act?.let {
            bleScanUtils.init(it)
        }
        bleScanUtils.stopScan()
    }

    //检测位置权限
    private fun checkBluetoothPermission() {
        act?.let {
            // Request code 0; the outcome arrives in the activity's onRequestPermissionsResult and
            // is not handled here.
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                //请求相关权限
                ActivityCompat.requestPermissions(
                    it,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    0
                )
            }
        }
    }

    //如果没有打开定位，跳转到设置界面
    private fun requestOpenGps() {
        act?.let {
            // The labels from setCustomString travel as extras, and the activity result for
            // request code 0 is not handled here.
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            intent.putExtra("extra_prefs_show_button_bar", true)
            intent.putExtra("extra_prefs_set_next_text", ok)
            intent.putExtra("extra_prefs_set_back_text", cancel)
            it.startActivityForResult(intent, 0)
        }

    }

    //不检查GPS，始终视为已打开
    private fun isGpsOpen():Boolean {
        return true
    }

    //外部蓝牙状态获取
    fun bleState():Int {
        // -1 when no handler is held; otherwise the handler's own state value.
        if (connectUtils == null)
            return -1
        return connectUtils?.bleState()!!
    }

    /**
     * 4 for a connected LE handler, 2 for a connected classic handler, and -1 when there is no
     * handler or it is not connected.
     */
    fun bleType() : Int{
        if (connectUtils == null)
            return -1
        else {
            if (connectUtils?.isConnect()!!) {
                if (connectUtils is Ble40Connect)
                    return 4
                else
                    return 2
            }
        }
        return -1
    }

    fun isConnected(): Boolean {
        if (connectUtils == null)
            return false
        return connectUtils?.isConnect()!!
    }
}

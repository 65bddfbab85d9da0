/*
 * Runs a classic Bluetooth discovery and an LE scan side by side, gathering named devices into a
 * list and reporting each one and each scan state change to a ScanCallBack. init must come first:
 * it takes the default adapter, registers a broadcast receiver on the activity and builds the LE
 * callback that startScan hands to the scanner. Classic results arrive through the receiver and LE
 * results through normaScanCallBack or leScanCallback, and both paths go through addScanList. When
 * discovery finishes, the receiver stops the LE scan too and reports ScanFinish, so both scans end
 * together. The remaining methods look up bonded or remote devices, first trying to enable the
 * adapter with short blocking retries.
 */
package com.welronex.blelib.scan

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothAdapter.LeScanCallback
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.welronex.blelib.BleHelper
import java.lang.reflect.Method
import java.util.regex.Matcher
import java.util.regex.Pattern

class BleScanUtils {
    /**
     * Set by init and cleared by stop; while it is null, startScan and stopScan return false.
     */
    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Number of enable attempts, each followed by a 100 ms sleep, so a lookup can block its
     * calling thread for about 300 ms.
     */
    private var retryTimes: Int = 3

    /**
     * Activity the receiver is registered on; registering and unregistering do nothing while it is
     * null.
     */
    private var act: Activity? = null

    private var isInit = false

    //Discoveries that startScan cancelled and whose finished broadcast is still to come
    private var cancelledDiscoveries = 0

    //蓝牙扫描实时列表
    private val scanList: ArrayList<BluetoothDevice> by lazy {
        ArrayList<BluetoothDevice>()
    }

    //配对列表
    private var bondList: ArrayList<BluetoothDevice> = ArrayList<BluetoothDevice>()

    /**
     * Kept across scans; startScan replaces it only when it is given a non-null callback.
     */
    private var bleScanCallBack: ScanCallBack? = null

    private var bluetoothReceiver: BluetoothReceiver? = null

    //蓝牙原生扫描
    private var leScanCallback: LeScanCallback? = null

    /**
     * Returns false only when the device has no Bluetooth adapter; the receiver is registered once
     * per init/stop cycle so repeated init calls do not double-register. Init with another activity
     * first stops, so the receiver moves to the new activity.
     */
    fun init(activity: Activity): Boolean {
        if (isInit && act !== activity) stop()
        act = activity
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (mBluetoothAdapter == null) {
            return false
        }

        // enable only requests the adapter to turn on and does not wait, so the adapter may still
        // be off when init returns.
        if (!mBluetoothAdapter!!.isEnabled)
            mBluetoothAdapter!!.enable()

        if (!isInit) {
            registerBroadCastReceiver()
            isInit = true
        }

        // Builds the LE callback only if none exists, so after stopScan has cleared it, the next
        // init call creates a fresh one.
        initScanCallBack()
        return true
    }

    fun startScan(scanCallBack: ScanCallBack? = null): Boolean {

        if (scanCallBack != null)
            this.bleScanCallBack = scanCallBack

        if (mBluetoothAdapter == null) {
            return false
        }

        // Discovery already in progress is cancelled first so the restart below starts a fresh
        // session; the receiver skips the cancelled one's end.
        if (mBluetoothAdapter!!.isDiscovering) {
            mBluetoothAdapter!!.cancelDiscovery()
            cancelledDiscoveries++
        }

        //清空之前的列表
        scanList.clear()
        // Emptying bondList makes the first result of the new scan reload the bonded devices in
        // addScanList.
        bondList.clear()

        try {
            // Calls startDiscovery up to 3 times, stopping once isDiscovering reports true; if it
            // never does, the loop ends after 3 calls without any error being reported.
            var i = 0
            while (!mBluetoothAdapter!!.isDiscovering && i < 3) {
                i++
                mBluetoothAdapter!!.startDiscovery()
            }
        } catch (e: java.lang.Exception) {
            // A discovery failure reports BleError and ScanFinish, but the LE scan below is still
            // attempted.
            bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.BleError, "")
            bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.ScanFinish, "")
        }

        try {
            // On Lollipop and later, the LE scanner with normaScanCallBack is used; the adapter
            // returns no scanner while Bluetooth is off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mBluetoothAdapter!!.bluetoothLeScanner != null) {
                    mBluetoothAdapter!!.bluetoothLeScanner.startScan(normaScanCallBack)
                } else {
                    bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.BleError, "")
                    bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.ScanFinish, "")
                }
            } else {
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter!!.startLeScan(leScanCallback)
                } else {
                    bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.BleError, "")
                    bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.ScanFinish, "")
                }

            }
        } catch (e: Exception) {
            bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.BleError, "")
            bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.ScanFinish, "")
        }
        // Returns true even when errors were reported through the callback; false means only that
        // there was no adapter.
        return true
    }

    fun stopScan(): Boolean {

        if (mBluetoothAdapter == null) return false

        // Both callbacks are null when stopScan already ran and no init has rebuilt them since.
        if (leScanCallback == null && normaScanCallBack == null) {
            return false
        }

        if (mBluetoothAdapter!!.isDiscovering) {
            // This cancel is not counted in cancelledDiscoveries, so its finished broadcast
            // reaches the receiver, which calls stopScan again (now returning false) and reports
            // ScanFinish.
            mBluetoothAdapter!!.cancelDiscovery()
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter!!.bluetoothLeScanner.stopScan(normaScanCallBack)
            } else {
                mBluetoothAdapter!!.stopLeScan(leScanCallback)
            }
        } catch (e: Exception) {
            // Any exception, such as a missing LE scanner while the adapter is off, is only
            // printed, and the callbacks are still cleared.
            e.printStackTrace()
        }

        leScanCallback = null
        normaScanCallBack = null
        return true
    }

    fun stop() {
        // Must run before act is cleared, since unregistering goes through act.
        unregisterBroadCastReceiver()
        mBluetoothAdapter = null
        isInit = false
        // Reset because, with the receiver gone, the finished broadcasts of cancelled discoveries
        // can no longer be delivered.
        cancelledDiscoveries = 0
        act = null
    }

    private fun registerBroadCastReceiver() {

        val filter = IntentFilter()

        filter.addAction(BluetoothDevice.ACTION_FOUND)

        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)

        if (act != null) {
            // The same instance is kept so that unregisterBroadCastReceiver can pass it back to
            // the activity.
            bluetoothReceiver = BluetoothReceiver()
            act?.registerReceiver(bluetoothReceiver, filter)
        }
    }

    private fun unregisterBroadCastReceiver() {
        if (act != null) {
            act?.unregisterReceiver(bluetoothReceiver)
            bluetoothReceiver = null
        }

    }

    /**
     * A device is skipped if it is already in scanList or is bonded. If there are no bonded
     * devices, bondList stays empty and is queried again on every call. A name like "1234" is
     * inserted at the front, while "Watch" is appended.
     */
    private fun addScanList(device: BluetoothDevice) {
        //将当前配对的加到列表里面

        if (bondList.isEmpty()) {
            bondList = getBondedBlueToothDevice()
        }
        if (!scanList.contains(device) && !bondList.contains(device)) {
            if (isNumeric(device.name))
                scanList.add(0, device)
            else
                scanList.add(device)
        }
    }

    /**
     * True only for a non-empty string made entirely of the digits 0 to 9: "0042" gives true,
     * while "12a", "" and null give false.
     */
    private fun isNumeric(str: String?): Boolean {
        if (str == null) return false
        if (str.isEmpty()) return false
        val pattern = Pattern.compile("[0-9]*")
        val matcher: Matcher = pattern.matcher(str)
        return if (matcher.matches()) {
            true
        } else {
            false
        }
    }

    /**
     * Orders bonded devices the same way as scanList, with all-digit names first, and returns an
     * empty list when there is no adapter.
     */
    private fun getBondedBlueToothDevice(): ArrayList<BluetoothDevice> {
        var devices = ArrayList<BluetoothDevice>()

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return devices

        devices = ArrayList<BluetoothDevice>()
        val pairedDevices = bluetoothAdapter.getBondedDevices()

        for (device in pairedDevices) {

            if (isNumeric(device.name)) {
                devices.add(0, device)
            } else {
                devices.add(device)
            }
        }
        return devices
    }

    @Throws(InterruptedException::class)
    fun getDeviceFromPairList(macName: String): BluetoothDevice? {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return null

        var retry = 0
        while (!bluetoothAdapter.isEnabled && retry < retryTimes) {
            bluetoothAdapter.enable()
            retry++
            Thread.sleep(100)
        }
        if (!bluetoothAdapter.isEnabled) {
            return null
        }
        var remoteDevice: BluetoothDevice? = null
        for (device in bluetoothAdapter.bondedDevices) {
            if (device.address == macName) {
                remoteDevice = device
                break
            }
        }
        return remoteDevice
    }

    /**
     * Like the single-argument version, but both the name and the address must match a bonded
     * device.
     */
    fun getDeviceFromPairList(bleName: String, macName: String): BluetoothDevice? {

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return null

        var retry = 0
        while (!bluetoothAdapter.isEnabled && retry < retryTimes) {
            bluetoothAdapter.enable()
            retry++
            Thread.sleep(100)
        }
        if (!bluetoothAdapter.isEnabled) {
            return null
        }
        var remoteDevice: BluetoothDevice? = null
        for (device in bluetoothAdapter.bondedDevices) {
            if (device.name == bleName && device.address == macName) {
                remoteDevice = device
                break
            }
        }
        return remoteDevice
    }

    /**
     * Returns a new list each time, with bonded devices first and then scanned ones, so changing
     * it does not affect the internal lists.
     */
    fun getCurrentScanList(): ArrayList<BluetoothDevice> {

        val allDevices = ArrayList<BluetoothDevice>()

        allDevices.addAll(bondList)

        allDevices.addAll(scanList)

        return allDevices//获得所有蓝牙设备。
    }

    /**
     * Each read queries the adapter again and may block for up to about 300 ms; it does not update
     * bondList.
     */
    val bondedDevices: ArrayList<BluetoothDevice>
        get() {

            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return ArrayList()

            var retry = 0
            while (!bluetoothAdapter.isEnabled && retry < retryTimes) {
                bluetoothAdapter.enable()
                Thread.sleep(100)
                retry++
            }
            return if (!bluetoothAdapter.isEnabled) {
                ArrayList()
            } else {
                getBondedBlueToothDevice()
            }

        }

    /**
     * 根据 MAC 地址获取设备，类型未知时从配对列表中查找
     *
     * @param macAddress 设备 MAC 地址
     */
    fun getBleDevice(macAddress: String,bleType: Int = 0): BluetoothDevice? {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            Log.e("SSS","22222222")
            return null
        }

        var retry = 0
        var remoteDevice: BluetoothDevice?
        try {
            while (!bluetoothAdapter.isEnabled && retry < retryTimes) {
                bluetoothAdapter.enable()
                Thread.sleep(100)
                retry++
            }
            if (bluetoothAdapter.isEnabled) {
                // getRemoteDevice throws for a malformed address; the catch below turns that into
                // a null result.
                remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress)
                Log.e("SSS","0000000")

                if (bleType == 0 && remoteDevice.type == BleHelper.BleType.UNKNOWN.ordinal) {
                    remoteDevice = getDeviceFromPairList(macAddress)
                }
            } else {
                Log.e("SSS","11111111111")
                remoteDevice = null
            }
        } catch (e: Exception) {
            Log.e("SSS","3333333")
            remoteDevice = null
        }

        return remoteDevice
    }

    /**
     * 解绑蓝牙设备
     * @param device 蓝牙设备对象
     */
    fun unpairDevice(device: BluetoothDevice): Boolean {
        // Calls removeBond through reflection, and only on a device that is currently bonded. It
        // returns false when the device is not bonded or when the call throws.
        var result = false
        try {
            val removeBondMethod: Method
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                removeBondMethod = BluetoothDevice::class.java.getMethod("removeBond")
                result = removeBondMethod.invoke(device) as Boolean
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Created by initScanCallBack, passed to the LE scanner by startScan, and cleared by stopScan.
     */
    private var normaScanCallBack: ScanCallback? = null

    private fun initScanCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (normaScanCallBack == null) {
                normaScanCallBack = object : ScanCallback() {
                    override fun onScanResult(callbackType: Int, result: ScanResult) {
                        super.onScanResult(callbackType, result)
                        // Results from devices without a name are dropped and never reach the list
                        // or the callback.
                        if (result.device.name != null && result.device.name.length >= 0) {
                            addScanList(result.device)
                            bleScanCallBack?.findDevice(
                                result.device,
                                result.rssi,
                                result.scanRecord?.bytes
                            )
                        }
                    }

                    // Batch results and scan failures only call super, so no ScanCallBack event is
                    // sent for them.
                    override fun onBatchScanResults(results: List<ScanResult>) {
                        super.onBatchScanResults(results)
                    }

                    override fun onScanFailed(errorCode: Int) {
                        super.onScanFailed(errorCode)
                    }
                }
            }

        } else {
            if (leScanCallback == null)
                leScanCallback = LeScanCallback { device, rssi, scanRecord ->
                    if (device.name != null && device.name.length > 0) {
                        addScanList(device)
                        bleScanCallBack?.findDevice(device, rssi, scanRecord)
                    }
                }
        }
    }

    /**
     * 接收经典蓝牙发现设备及扫描开始、结束的广播
     */
    private inner class BluetoothReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if (BluetoothDevice.ACTION_FOUND == intent.action) {
                // RSSI falls back to 0 when the broadcast carries no extras.
                val rssi: Short =
                    intent.extras?.getShort(BluetoothDevice.EXTRA_RSSI, 0) ?: 0
                var device =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (device != null) {
                    // Bonded devices are not reported from classic discovery, and the address must
                    // be non-empty. Classic results have no scan record, so null is passed to
                    // findDevice.
                    if (device.bondState != BluetoothDevice.BOND_BONDED && device.name != null && device.name.length >= 0 && device.address != null && device.address.length > 0) {
                        addScanList(device)
                        bleScanCallBack?.findDevice(device, rssi.toInt(), null)
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED == intent.action) {

                bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.ScanStart, "")
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == intent.action) {
                // The end of a discovery that startScan cancelled arrives later, and is skipped.
                if (cancelledDiscoveries > 0) {
                    cancelledDiscoveries--
                    return
                }
                // Stopping here ties the LE scan's lifetime to classic discovery, so both end with
                // one ScanFinish.
                stopScan()
                bleScanCallBack?.scanStateChanged(ScanCallBack.ScanState.ScanFinish, "")
            }
        }
    }
}

/*
 * Manages one Bluetooth LE GATT link on Android: init gets the default adapter, asks for it to be
 * enabled, and registers a receiver for adapter state, and connect then opens GATT with a single
 * shared callback object. Once connected, the callback asks for a 136-byte MTU or starts service
 * discovery at once. A 10-second watchdog guards discovery, and onServicesDiscovered picks the
 * notify and write characteristics of the fff0 service. isDiscoverServices is the shared gate:
 * isConnect and every send path need it, and each teardown clears it. System drops run
 * disconnect(true) and then reConnect, while adapter off and on broadcasts drive disconnectByBle
 * and reConnectByBle.
 */
package com.welronex.blelib.connect

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.welronex.blelib.base.ControlRunnable
import com.welronex.blelib.utils.ThreadUtils
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

/**
 * 蓝牙连接类
 *
 */
open class Ble40Connect : BaseConnect() {
    private val Tag = javaClass.simpleName
    /**
     * Created on every init and destroyed and nulled by both teardown paths. Queued sends go to
     * it, and onCharacteristicWrite calls its senNextMsg after each successful write to the data
     * characteristic.
     */
    private var controlRunnable: ControlRunnable? = null

    /**
     * 上下文activity
     */
    private var act: Activity? = null

    /**
     * 蓝牙相关的协议
     */
    private var mBluetoothAdapter: BluetoothAdapter? = null

    /**
     * Set by connect from connectGatt and nulled only after disconnect and close. Non-null
     * together with isDiscoverServices is what isConnect reports as connected.
     */
    private var mBluetoothGatt: BluetoothGatt? = null
    /**
     * Built lazily in connect only while null. Both teardown paths null it, so a connection after
     * a teardown gets a fresh callback object, while repeated connect calls without teardown reuse
     * the same one.
     */
    private var blueToothGattCallBack: BluetoothGattCallback? = null

    /**
     * Assigned in onServicesDiscovered only while still null, so the first matching characteristic
     * on a link is kept. Both teardown paths reset it.
     */
    private var mDevReadCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * The target of every write. getService fills it with the data characteristic and
     * getOtaService may switch it to the OTA characteristic, so after an OTA lookup, writes go
     * wherever it now points.
     */
    private var mDevWriteCharacteristic: BluetoothGattCharacteristic? = null
    // A characteristic with any of these flags can be written, whatever other flags it has
    private val writeProperties = BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE or
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE

    /**
     * Service the write characteristic was looked up in. getService and getOtaService test its
     * UUID to decide whether they must rescan all services of the GATT.
     */
    private var gattServiceMain: BluetoothGattService? = null

    //连接蓝牙的uuid
    private val serviceUUid = arrayListOf("0000fff0-0000-1000-8000-00805f9b34fb")

    //读的uuid
    private val readUUID = arrayListOf("0000fff1-0000-1000-8000-00805f9b34fb")

    //写的uuid
    private val writeUUID = arrayListOf("0000fff2-0000-1000-8000-00805f9b34fb")

    //特征uuid
    private val clientCharConfig = arrayListOf("")

    /**
     * ota特殊处理
     */
    private val otaServiceUUid = arrayListOf("0000ffe0-0000-1000-8000-00805f9b34fb")
    /**
     * getOtaService matches this against characteristic UUIDs, and the characteristic it finds
     * becomes the OTA write target.
     */
    private val otaClientCharConfig = arrayListOf("0000ffe3-0000-1000-8000-00805f9b34fb")

    /**
     * 蓝牙状态切换监听
     */
    private var bluetoothReceiver: BluetoothReceiver? = null

    //是否已初始化
    private var isInit = false

    //标识系统主动断开连接
    private var isCloseBySystem = false

    //是否开启线程停止动作
    private var isStop = false
    /**
     * -1 until services are discovered on the current link (connect resets it), then 1 or 0 from
     * isOta(list). It is returned as is by bleState.
     */
    private var isOta = -1

    /**
     * Compared with == during discovery, so it matches only a characteristic whose properties are
     * exactly this one flag.
     */
    private val writeCode = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE

    /**
     * Used only by isOta(list), matched whole and ignoring case. This is a different pair from
     * otaServiceUUid and otaClientCharConfig, which choose where OTA data is written.
     */
    private val otaServiceUUID = "0000fee0-0000-1000-8000-00805f9b34fb"
    private val otaCharacterUUID = "0000fee1-0000-1000-8000-00805f9b34fb"

    /**
     * False while discovery is pending and after any teardown, and true once onServicesDiscovered
     * runs. isConnect, both sendBleMsg overloads, send and sendByteToDev all return false while it
     * is false.
     */
    private var isDiscoverServices = false

    /**
     * 超时处理线程
     */
    private val threadUtils by lazy {
        // Holds the discovery watchdog. stopThread is called before each startThread, when
        // discovery answers, and in disconnect.
        ThreadUtils()
    }

    /**
     * 计算后续分包大小
     */
    var mtuValue = 20
        /**
         * Payload bytes per write chunk: 20 at first, then the negotiated MTU minus 3. Neither
         * teardown path resets it, so a later link keeps the old value until its own MTU exchange
         * succeeds.
         */
        private set

    /**
     *
     * 初始化蓝牙
     * Activity activity ---上下文
     *
     * @param activity
     * @return boolean 蓝牙开启
     */
    @SuppressLint("MissingPermission")
    override fun init(activity: Activity): Boolean {
        // The activity is the context for connectGatt and for the receiver. The adapter and the
        // ControlRunnable are created again on each call, because both teardown paths null them.
        this.act = activity
        //初始化数据定义
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        controlRunnable = ControlRunnable()
        // Returns false only when the device has no adapter. When Bluetooth is off, enable() is
        // requested and true is still returned; the STATE_ON broadcast later leads to
        // reConnectByBle.
        if (mBluetoothAdapter == null) {
            return false
        }
        if (mBluetoothAdapter?.isEnabled != true) {
            Log.e(Tag, "用户未打开蓝牙")
            mBluetoothAdapter?.enable()
        }
        //监听蓝牙状态广播
        if (!isInit) {
            // isInit keeps a second receiver from being registered. disconnect clears it and
            // unregisters the receiver, while disconnectByBle leaves both in place.
            registerBroadCastReceiver()
            //初始化不重复
            isInit = true
        }

        return true
    }

    /**
     * 连接蓝牙
     */
    @SuppressLint("MissingPermission")
    override fun connect(bleMac: String, device: BluetoothDevice?): Boolean {
        // init must have run first. Without an activity the call fails silently, with no state
        // callback.
        val act = this.act ?: return false
        if (bleMac.isEmpty()) {
            connectCallBack?.connectStateChanged(ConnectCallBack.ConnectState.DisConnected, "")
            return false
        }
        isOta = -1
        // Uses the given device, or looks one up by MAC. The lookup needs the adapter, which
        // teardown nulls, so a reconnect calls init before connect.
        mBluetoothAdapter?.let {
            setCurConnectDev(device ?: it.getRemoteDevice(bleMac))
        }
        device?.name?.let {
            setDeviceName(it)
        }
        Log.e(Tag, "当前蓝牙链接状态-----------------${isConnect()}------------")
        //监听类型的连接,判断
        if (isConnect()) {
            return false
        }
        // MAC stored, pairing requested when isNeedBond, and Connecting reported before
        // connectGatt is called.
        setDeviceMac(bleMac)
        addBondedDevice()
        connectCallBack?.connectStateChanged(ConnectCallBack.ConnectState.Connecting, "")
        //判断连接类型   直连  自动连接
        if (blueToothGattCallBack == null) {
            blueToothGattCallBack = object : BluetoothGattCallback() {
                /**
                 * 连接状态改变
                 */
                @SuppressLint("MissingPermission")
                override fun onConnectionStateChange(
                    gatt: BluetoothGatt,
                    status: Int,
                    newState: Int
                ) {
                    super.onConnectionStateChange(gatt, status, newState)
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        //连接成功后设置分包大小并扫描服务
                        try {
                            // When requestMtu is accepted, discovery waits for onMtuChanged. When
                            // it is refused or there is no GATT, discovery starts here. In both
                            // cases discoverServices sleeps 1 s on this callback thread, and the
                            // InterruptedException catch covers that sleep.
                            if (newState == BluetoothProfile.STATE_CONNECTED && !setMtu(136)) {
                                discoverServices()
                            }
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        // Reported for every successful state change, mapped by getState.
                        // STATE_CONNECTED also clears the connect-by-hand flag.
                        connectCallBack?.connectStateChanged(getState(newState), "")
                        //连接异常断开: torn down as a system drop, so that reConnect() makes the link again
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            disconnect(true)
                            reConnect()
                        }
                    } else {
                        // A failed status tears the link down as a system drop. reConnect runs
                        // only when the connect-by-hand flag is not set; disconnect(true) has just
                        // set isCloseBySystem, so reConnect goes on to reconnect.
                        disconnect(true)
                        if (!isConnectByHand()) {
                            reConnect()
                        }
                    }
                }

                @SuppressLint("MissingPermission")
                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    super.onServicesDiscovered(gatt, status)
                    // Cancels the watchdog and marks the link usable whatever the status is;
                    // status is only logged.
                    stopDisCoverServices()
                    val gattServices = gatt.services
                    // Computed from the full service list, not just the fff0 service.
                    isOta = isOta(gattServices)
                    for (gattService in gattServices) {
                        // Services are matched by substring of the UUID string, as are
                        // characteristics below.
                        if (gattService.uuid.toString().indexOf(serviceUUid[0]) < 0) {
                            continue
                        }
                        Log.e(Tag, status.toString() + "++++++++++++" + gattService.uuid)
                        for (gattCharacteristic in gattService.characteristics) {
                            //传递到外部的类
                            if (mDevReadCharacteristic == null && (gattCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                if (gattCharacteristic.uuid.toString().indexOf(readUUID[0]) >= 0) {
                                    mDevReadCharacteristic = gattCharacteristic
                                    //设置数据内容
                                    Thread {
                                        try {
                                            Thread.sleep(500)
                                        } catch (e: InterruptedException) {
                                            e.printStackTrace()
                                        }

                                        mBluetoothGatt?.readCharacteristic(
                                            mDevReadCharacteristic
                                        )
                                    }.start()
                                    // Enables notification locally. The descriptor write below
                                    // asks the device to send them, and they arrive in
                                    // onCharacteristicChanged.
                                    val isNotifying = mBluetoothGatt?.setCharacteristicNotification(
                                        gattCharacteristic,
                                        true
                                    )
                                    Log.e(Tag, isNotifying.toString())
                                    //设置回传
                                    val gattDescriptor = gattCharacteristic
                                        .descriptors.firstOrNull {
                                            it.uuid.toString().indexOf(clientCharConfig[0]) >= 0
                                        }
                                    gattDescriptor?.let {
                                        it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        mBluetoothGatt?.writeDescriptor(it)
                                    }
                                }
                            }
                            //传递到外部的类
                            if (mDevWriteCharacteristic == null && ((gattCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 || gattCharacteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE > 0 || gattCharacteristic.properties == writeCode)) {
                                if (gattCharacteristic.uuid.toString()
                                        .indexOf(writeUUID[0]) >= 0
                                ) {
                                    mDevWriteCharacteristic = gattCharacteristic
                                    mBluetoothGatt?.writeCharacteristic(
                                        mDevWriteCharacteristic
                                    )
                                }
                            }
                            // Set for each characteristic of a matching service, so it ends as the
                            // last matching service that has any characteristics.
                            gattServiceMain = gattService
                        }
                    }
                }

                override fun onCharacteristicRead(
                    gatt: BluetoothGatt?,
                    characteristic: BluetoothGattCharacteristic,
                    status: Int
                ) {
                    super.onCharacteristicRead(gatt, characteristic, status)
                }

                @SuppressLint("NewApi")
                override fun onCharacteristicWrite(
                    gatt: BluetoothGatt?,
                    characteristic: BluetoothGattCharacteristic?,
                    status: Int
                ) {
                    // Only successful writes whose characteristic UUID string equals writeUUID[0]
                    // exactly advance the ControlRunnable queue, so writes to the OTA
                    // characteristic do not.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (characteristic != null) {
                            if (writeUUID[0] == characteristic.uuid.toString()) {
                                //回调
                                controlRunnable?.senNextMsg()
                            }
                        }
                    }
                    super.onCharacteristicWrite(gatt, characteristic, status)
                }

                override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
                    super.onReliableWriteCompleted(gatt, status)
                }

                override fun onCharacteristicChanged(
                    gatt: BluetoothGatt?,
                    characteristic: BluetoothGattCharacteristic
                ) {
                    super.onCharacteristicChanged(gatt, characteristic)
                    // Notified values are passed on with source code 1, and descriptor reads with
                    // code 2.
                    connectCallBack?.readValue(characteristic.value, 1)
                }

                override fun onDescriptorRead(
                    gatt: BluetoothGatt?,
                    descriptor: BluetoothGattDescriptor,
                    status: Int
                ) {
                    super.onDescriptorRead(gatt, descriptor, status)
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectCallBack?.readValue(descriptor.characteristic.value, 2)
                    }
                }

                // On success mtuValue becomes mtu minus 3, e.g. a granted 136 gives 133-byte
                // chunks. On failure the old value stays. Discovery starts in both cases.
                override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
                    super.onMtuChanged(gatt, mtu, status)
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        //减去ATT协议头3字节
                        mtuValue = mtu - 3
                    }
                    discoverServices()
                }

            }
        }
        //api 兼容处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e(Tag, "连接1------------------$blueToothGattCallBack")
            mBluetoothGatt = getCurConnectDev()?.connectGatt(
                act,
                false,
                blueToothGattCallBack, BluetoothDevice.TRANSPORT_LE
            )
        } else {
            Log.e(Tag, "连接2------------------$blueToothGattCallBack")
            mBluetoothGatt = getCurConnectDev()?.connectGatt(act, false, blueToothGattCallBack)
        }
        return true
    }


    @SuppressLint("MissingPermission")
    private fun discoverServices() {
        isDiscoverServices = false
        Thread.sleep(1000)
        //开始扫描服务
        val isSuccess = mBluetoothGatt?.discoverServices()
        Log.e(Tag, "$isSuccess+++++++++服务调用成功+++++++")
        threadUtils.stopThread()
        // Watchdog: if onServicesDiscovered does not stop this within 10 s, the link is torn
        // down as a system disconnect and reconnect is attempted.
        threadUtils.startThread(10000) {
            Log.e(Tag, "$isSuccess+++++++++服务没有响应断开重连+++++++")
            disconnect(true)
            reConnect()
        }
    }


    /**
     * The counterpart of discoverServices: it marks services as found and cancels the watchdog.
     */
    private fun stopDisCoverServices() {
        isDiscoverServices = true
        threadUtils.stopThread()
        Log.e(Tag, "+++++++++服务成功响应+++++++")

    }


    /**
     * 判断是否已连接
     *
     * @return boolean true:通讯模块已通过蓝牙连接
     * 安卓和蓝牙已经连接
     */
    override fun isConnect(): Boolean {
        // A GATT alone is not enough; services of the current link must also have been discovered.
        return mBluetoothGatt != null && isDiscoverServices
    }

    /**
     * 断开连接
     * bySystem true 系统断开 false 主动断开
     *
     * @return boolean true:成功
     */
    @SuppressLint("MissingPermission")
    override fun disconnect(bySystem: Boolean): Boolean {
        // Teardown order: stop the watchdog, refresh the cache, disconnect, then close. The GATT
        // is released whether or not services were discovered.
        try {
            threadUtils.stopThread()
            if (mBluetoothGatt != null) {
                // Calls the hidden BluetoothGatt.refresh by reflection so the stack drops its
                // cached services before close. Failures only return false.
                refreshDeviceCache()
                mBluetoothGatt?.disconnect()
                mBluetoothGatt?.close()
                mBluetoothGatt = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isCloseBySystem = bySystem
            // The adapter is nulled here, so connect cannot look a device up by MAC until init
            // runs again.
            mBluetoothAdapter = null
            blueToothGattCallBack = null
            mDevReadCharacteristic = null
            mDevWriteCharacteristic = null
            gattServiceMain = null
            // The next link counts as connected only once its own services are discovered.
            isDiscoverServices = false
            //广播反初始化,断开蓝牙广播监听
            unRegisterBroadCaseReceiver()
            //初始化,通用标识
            isInit = false
            //移除解除配对
            removeBondedDevice()
            controlRunnable?.destroy()
            controlRunnable = null
            // DisConnected is reported for a requested disconnect, or for a system one when the
            // connect-by-hand flag is set. Other system drops stay silent, since reConnect follows
            // them.
            if (!bySystem || isConnectByHand()) {
                connectCallBack?.connectStateChanged(
                    ConnectCallBack.ConnectState.DisConnected,
                    ""
                )
            }
        }
        return true
    }

    /**
     * 断开连接
     * bySystem true 系统断开 false 主动断开
     * 此方法用于系统蓝牙关闭时
     * @return boolean true:成功
     */
    @SuppressLint("MissingPermission")
    private fun disconnectByBle(bySystem: Boolean = false): Boolean {
        // Same teardown as disconnect, but the pairing is left. With the default bySystem=false, a
        // call from the receiver always reports DisConnected.
        try {
            if (mBluetoothGatt != null) {
                refreshDeviceCache()
                mBluetoothGatt?.disconnect()
                mBluetoothGatt?.close()
                mBluetoothGatt = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            isCloseBySystem = bySystem
            mBluetoothAdapter = null
            blueToothGattCallBack = null
            gattServiceMain = null
            mDevReadCharacteristic = null
            mDevWriteCharacteristic = null
            isDiscoverServices = false
            controlRunnable?.destroy()
            controlRunnable = null
            // The adapter-state receiver stays registered to hear Bluetooth come back on, so isInit
            // stays set and init() does not register a second one.
            if (!bySystem || isConnectByHand()) {
                connectCallBack?.connectStateChanged(
                    ConnectCallBack.ConnectState.DisConnected,
                    ""
                )
            }
        }
        return true
    }

    /**
     * 重新链接
     */
    private fun reConnectByBle(): Boolean {
        // Reconnects to the stored MAC and device whatever isCloseBySystem holds. init gets the
        // adapter again, and since isInit is still set, no second receiver is registered.
        if (getDeviceMac() != null && getCurConnectDev() != null) {
            getCurConnectDev()?.let {
                act?.let { activity -> init(activity) }
                connect(getDeviceMac(), it)
            }
        }
        return true
    }

    /**
     * ui无感知刷新
     */
    protected fun reConnect(): Boolean {
        //被动断开
        if (isCloseBySystem) {
            // Runs only after a system teardown, which set isCloseBySystem. It re-inits first
            // because teardown nulled the adapter and ControlRunnable.
            if (getDeviceMac() != null && getCurConnectDev() != null) {
                getCurConnectDev()?.let {
                    act?.let { activity -> init(activity) }
                    connect(getDeviceMac(), it)
                }
            }
        } else {
            isCloseBySystem = false
        }
        return true
    }

    /**
     * 蓝牙的状态切换
     *
     * @param bleState bleState
     * @return
     */
    private fun getState(bleState: Int): ConnectCallBack.ConnectState {
        // STATE_CONNECTED clears the connect-by-hand flag, so later failures on that link lead to
        // reConnect. Any unknown state maps to DisConnected.
        return when (bleState) {
            BluetoothProfile.STATE_CONNECTING -> {
                ConnectCallBack.ConnectState.Connecting
            }
            BluetoothProfile.STATE_CONNECTED -> {
                setConnectByHand(false)
                ConnectCallBack.ConnectState.Connected
            }
            BluetoothProfile.STATE_DISCONNECTING -> {
                ConnectCallBack.ConnectState.DisConnecting
            }
            else -> {
                ConnectCallBack.ConnectState.DisConnected
            }
        }
    }

    /**
     * 清除描述
     *
     * @return
     */
    @SuppressLint("MissingPermission")
    private fun clearDescriptor(): Boolean {
        // Looks up the read characteristic by exact UUID in gattServiceMain and writes the disable
        // value to its descriptor named by clientCharConfig. Exceptions from the descriptor step
        // are caught, and true is returned whenever gattServiceMain is set.
        if (gattServiceMain != null && clientCharConfig.size > 0) {
            val gattCharacteristic = gattServiceMain?.getCharacteristic(
                UUID.fromString(
                    readUUID[0]
                )
            )
            mBluetoothGatt?.setCharacteristicNotification(gattCharacteristic, true)
            try {
                val gattDescriptor = gattCharacteristic?.getDescriptor(
                    UUID.fromString(
                        clientCharConfig[0]
                    )
                )
                gattDescriptor?.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                mBluetoothGatt?.writeDescriptor(gattDescriptor)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }
        return false
    }

    /**
     * 清空缓存,重新获取
     *
     */
    @SuppressLint("PrivateApi")
    private fun refreshDeviceCache(): Boolean {
        try {
            val bluetoothGatt: BluetoothGatt? = mBluetoothGatt
            if (bluetoothGatt != null) {
                // Looks up the hidden no-argument refresh method. Any reflection failure is logged
                // and gives false.
                val refreshMethod = bluetoothGatt.javaClass.getMethod("refresh")
                return refreshMethod != null && refreshMethod.invoke(bluetoothGatt) as Boolean
            }
        } catch (e: Exception) {
            Log.i(Tag, "An exception occured while refreshing device")
        }
        return false
    }

    /**
     * 反系统配对
     *
     */
    private fun removeBondedDevice() {
        // Only a pairing that addBondedDevice asked for is removed.
        if (isNeedBond()) {
            getCurConnectDev()?.let {
                unpairDevice(it)
            }
        }
    }

    /**
     * 系统配对
     *
     */
    private fun addBondedDevice() {
        // Pairs only when isNeedBond, and removeBondedDevice undoes it on disconnect.
        if (isNeedBond()) {
            getCurConnectDev()?.let {
                pairDevice(it)
            }
        }
    }

    //是否获取服务成功
    private fun getService(): Boolean {
        // Example: gattServiceMain is the fff0 service and a write characteristic is cached,
        // giving true at once. If gattServiceMain is another service, such as the OTA one, every
        // service is rescanned and gattServiceMain is moved back. If gattServiceMain is null,
        // nothing is scanned and the cached characteristic decides.
        if (mBluetoothGatt == null) {
            return false
        }
        if (gattServiceMain != null) {
            if (gattServiceMain?.uuid.toString().indexOf(serviceUUid[0]) >= 0) {
                if (mDevWriteCharacteristic != null) {
                    return true
                }
                // The `!!` is reached only after the null check above. A characteristic qualifies
                // when any of its property flags is a write flag.
                for (gattCharacteristic in gattServiceMain?.characteristics!!) {
                    if (gattCharacteristic.properties and writeProperties > 0) {
                        if (gattCharacteristic.uuid.toString().indexOf(writeUUID[0]) >= 0) {
                            mDevWriteCharacteristic = gattCharacteristic
                            return true
                        }
                    }
                }
                return false
            } else {
                // break leaves only the characteristic loop, so gattServiceMain ends as the last
                // matching service.
                for (gattService in mBluetoothGatt!!.services) {
                    if (gattService.uuid.toString()
                            .indexOf(serviceUUid[0]) >= 0
                    ) {
                        gattServiceMain = gattService
                        for (gattCharacteristic in gattService.characteristics) {
                            if (gattCharacteristic.properties and writeProperties > 0) {
                                if (gattCharacteristic.uuid.toString()
                                        .indexOf(writeUUID[0]) >= 0
                                ) {
                                    mDevWriteCharacteristic = gattCharacteristic
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
        return mDevWriteCharacteristic != null
    }

    //是否获取服务成功
    private fun getOtaService(): Boolean {
        // Mirrors getService with the OTA UUIDs. Typical case: after discovery gattServiceMain is
        // the fff0 service, so the rescan below finds the ffe0 service and its ffe3
        // characteristic. On later calls both are cached and the check returns true at once.
        if (mBluetoothGatt == null) {
            return false
        }
        if (gattServiceMain != null) {
            if (gattServiceMain?.uuid.toString().indexOf(otaServiceUUid[0]) >= 0) {
                if (mDevWriteCharacteristic != null) {
                    // A cached characteristic counts only when it is the OTA one. Otherwise false
                    // is returned without any rescan.
                    return mDevWriteCharacteristic?.uuid.toString().indexOf(otaClientCharConfig[0]) >= 0
                }
                for (gattCharacteristic in gattServiceMain?.characteristics!!) {
                    if (gattCharacteristic.properties and writeProperties > 0) {
                        if (gattCharacteristic.uuid.toString().indexOf(otaClientCharConfig[0]) >= 0) {
                            mDevWriteCharacteristic = gattCharacteristic
                            return true
                        }
                    }
                }
                return false
            } else {
                for (gattService in mBluetoothGatt!!.services) {
                    if (gattService.uuid.toString()
                            .indexOf(otaServiceUUid[0]) >= 0
                    ) {
                        gattServiceMain = gattService
                        for (gattCharacteristic in gattService.characteristics) {
                            if (gattCharacteristic.properties and writeProperties > 0) {
                                if (gattCharacteristic.uuid.toString()
                                        .indexOf(otaClientCharConfig[0]) >= 0
                                ) {
                                    mDevWriteCharacteristic = gattCharacteristic
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
        // True only when the OTA characteristic was found, not the data one cached before.
        return mDevWriteCharacteristic?.uuid.toString().indexOf(otaClientCharConfig[0]) >= 0
    }


    /**
     * 发送蓝牙数据
     *
     * @param msg 数据内容
     */
    @SuppressLint("MissingPermission")
    override fun sendBleMsg(
        msg: ByteArray,
        isNeedThreadPool: Boolean,
        isNeedSpecialCommand: Boolean
    ): Boolean {
        // Needs discovered services and resolves the write characteristic lazily. Each chunk is
        // sent without response. An empty message sends nothing and returns true, and a queued
        // message returns true on queueing alone.
        try {
            if (!isDiscoverServices) {
                return false
            }
            if (mDevWriteCharacteristic == null) {
                if (!getService()) {
                    return false
                }
            }
            mDevWriteCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            var isSuccess = true
            if (msg.isNotEmpty()) {
                if (isNeedThreadPool) {
                    controlRunnable?.putMessage(msg, this, isNeedSpecialCommand)
                } else {
                    // Direct path: every chunk is tried even after one fails, and the result is
                    // false if any writeCharacteristic call was refused. Example: mtuValue 20 and
                    // 45 bytes give writes of 20, 20 and 5.
                    val values = splitBytesToMtuByte(msg)
                    for (value in values) {
                        if (!send(value)) {
                            isSuccess = false
                        }
                    }
                }
            }
            return isSuccess
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }


    /**
     * 发送蓝牙数据
     *
     * @param msg 数据内容
     */
    @SuppressLint("MissingPermission")
    override fun sendBleMsg(
        msg: String,
        isNeedThreadPool: Boolean,
        isNeedSpecialCommand: Boolean
    ): Boolean {
        // Same steps as the byte overload, without the catch. The queued path hands the String
        // itself to ControlRunnable, while the direct path encodes it as UTF-8 through
        // toByteArray.
        if (!isDiscoverServices) {
            return false
        }
        if (mDevWriteCharacteristic == null) {
            if (!getService()) {
                return false
            }
        }
        mDevWriteCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        var isSuccess = true
        if (msg.isNotEmpty()) {
            if (isNeedThreadPool) {
                controlRunnable?.putMessage(msg, this, isNeedSpecialCommand)
            } else {
                val values = splitBytesToMtuByte(msg.toByteArray())
                for (value in values) {
                    if (!send(value)) {
                        isSuccess = false
                    }
                }
            }
        }
        return isSuccess
    }

    /**
     * The message is not split: the whole array goes out in one write whatever mtuValue is.
     */
    override fun sendOtaMsg(msg: ByteArray): Boolean {
        if (!isConnect()) {
            return false
        }
        // Moves mDevWriteCharacteristic to the OTA characteristic when it is found; without it
        // nothing is sent. The result of send is passed back.
        if (!getOtaService()) {
            return false
        }
        mDevWriteCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        return send(msg)
    }

    /**
     * 判断 蓝牙是否支持ota升级   isOta==1 支持
     */
    override fun bleState(): Int {
        // -1 before discovery on the current link, then 1 when isOta found its pair of UUIDs, else
        // 0.
        return isOta
    }

    /**
     * 超过mtuValue个字节，分为多个发送
     *
     * @param data
     * @return
     */
    private fun splitBytesToMtuByte(data: ByteArray?): Queue<ByteArray> {
        // A null input gives an empty queue. An empty array still runs the do-while once and
        // yields one empty chunk, but both sendBleMsg overloads skip empty messages.
        val queue: Queue<ByteArray> = LinkedList()
        if (data == null) {
            return queue
        }
        var i = 0
        do {
            //差值有多大
            val remainDataLen = data.size - i
            val remain = ByteArray(remainDataLen)
            System.arraycopy(data, i, remain, 0, data.size - i)

            val sub: ByteArray
            //一次次缩小差值
            if (remain.size <= mtuValue) {
                sub = ByteArray(remainDataLen)
                System.arraycopy(remain, 0, sub, 0, remainDataLen)
                i += remainDataLen
            } else {
                sub = ByteArray(mtuValue)
                System.arraycopy(data, i, sub, 0, mtuValue)
                i += mtuValue
            }
            queue.offer(sub)
        } while (i < data.size)
        return queue
    }

    /**
     * 发送指令
     *
     * @param bytes
     */
    @SuppressLint("MissingPermission")
    private fun send(bytes: ByteArray): Boolean {
        // The getService result is ignored, because sendByteToDev fails anyway when no write
        // characteristic was found.
        if (!isDiscoverServices) {
            return false
        }
        if (mDevWriteCharacteristic == null) {
            getService()
        }
        return sendByteToDev(bytes)
    }

    /**
     * 发送指令
     *
     * @param byteCmd
     */
    @SuppressLint("MissingPermission")
    private fun sendByteToDev(byteCmd: ByteArray?): Boolean {
        if (!isDiscoverServices) {
            return false
        }
        if (mDevWriteCharacteristic == null) {
            return false
        }
        // Returns whether writeCharacteristic accepted the request. Delivery is reported later
        // through onCharacteristicWrite.
        mDevWriteCharacteristic!!.value = byteCmd
        return mBluetoothGatt!!.writeCharacteristic(
            mDevWriteCharacteristic
        )
    }

    //-----------------------------广播监听----------------------------------------------------
    /**
     * 注册监听系统蓝牙状态变化
     */
    private fun registerBroadCastReceiver() {
        // Registered on the activity. onReceive acts only on adapter state changes; bond-state
        // broadcasts are received but ignored.
        val dynamicFilter = IntentFilter()
        dynamicFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        dynamicFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        val receiver = BluetoothReceiver()
        bluetoothReceiver = receiver
        act?.registerReceiver(receiver, dynamicFilter)
    }

    /**
     * 反注册监听系统蓝牙状态变化
     */
    private fun unRegisterBroadCaseReceiver() {
        // The null check makes a second teardown skip unregisterReceiver.
        val receiver = bluetoothReceiver
        if (receiver != null) {
            act?.unregisterReceiver(receiver)
            //销毁对象
            bluetoothReceiver = null
        }
    }

    /**
     * 广播监听
     */
    inner class BluetoothReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                // A missing extra reads as 0, which matches no branch.
                when (intent
                    .getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    // 蓝牙已关闭
                    BluetoothAdapter.STATE_OFF -> {
                        // Reports Closed, then tears the link down while keeping this receiver, so
                        // STATE_ON can reconnect.
                        connectCallBack?.bleStateChanged(
                            ConnectCallBack.ConnectState.Closed, true
                        )
                        disconnectByBle()
                    }
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        connectCallBack?.bleStateChanged(
                            ConnectCallBack.ConnectState.Closing, true
                        )
                    }
                    BluetoothAdapter.STATE_ON -> {
                        connectCallBack?.bleStateChanged(
                            ConnectCallBack.ConnectState.Opened, true
                        )
                        // Reconnects to the last device whenever the adapter turns back on, even
                        // after a user disconnect that used disconnectByBle.
                        reConnectByBle()
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        connectCallBack?.bleStateChanged(
                            ConnectCallBack.ConnectState.Opening, true
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns 1 on the first service and characteristic pair that matches both strings exactly,
     * ignoring case; otherwise 0.
     */
    private fun isOta(list: List<BluetoothGattService>): Int {
        for (bluetoothGattService in list) {
            if (bluetoothGattService.uuid.toString().equals(otaServiceUUID, ignoreCase = true)) {
                val bluetoothGattCharacteristicList =
                    bluetoothGattService.characteristics
                for (bluetoothGattCharacteristic in bluetoothGattCharacteristicList) {
                    val uuid = bluetoothGattCharacteristic.uuid.toString()
                    if (uuid.equals(otaCharacterUUID, ignoreCase = true)) {
                        return 1
                    }
                }
            }
        }
        return 0
    }


    /**
     * Reads the hidden mDeviceBusy field of BluetoothGatt by reflection. With no GATT, or on any
     * reflection or cast failure, it reports not busy.
     */
    override fun isDeviceBusy(): Boolean {
        try {
            mBluetoothGatt?.let {
                return readField(it, "mDeviceBusy") as Boolean
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 获取字段
     */
    @Throws(NoSuchFieldException::class, IllegalAccessException::class)
    fun readField(target: Any, name: String): Any {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones, and throws NoSuchFieldException otherwise.
        val declaredField = target.javaClass.getDeclaredField(name)
        declaredField.isAccessible = true
        return declaredField[target]
    }

    /**
     * 请求修改mtu
     */
    open fun setMtu(mtu: Int): Boolean {
        // Returns false when there is no GATT. The result decides whether discovery waits for
        // onMtuChanged or starts at once.
        return mBluetoothGatt?.requestMtu(mtu) ?: false
    }

}

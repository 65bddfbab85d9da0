/*
 * Defines the shared base for Bluetooth connection strategies: subclasses implement init, connect,
 * send, disconnect and state queries, while this class holds the connection settings and current
 * device and exposes them through protected accessors. Callers set the bonding, reconnect and
 * manual-connect flags and a callback through the public setters, and subclasses read them back.
 * Helpers here check a MAC string, turn the adapter on, and start or remove bonding through
 * reflective calls to hidden BluetoothDevice methods.
 */
package com.welronex.blelib.connect

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.util.Log

/**
 * 连接abstract类,不同的的连接规则只能继承当前类
 *
 */
abstract class BaseConnect {
    /**
     * 连接回调
     */
    protected var connectCallBack: ConnectCallBack? = null

    /**
     * 是否需要断开重连
     */
    protected open var isNeedReConnected = false

    /**
     * 是否需要配对 [true 需要][false 不需要]
     */
    private var isNeedBond = false

    /**
     * 蓝牙是否通过手动连接
     */
    private var isConnectByHand = false


    /**
     * 当前连接的蓝牙设备
     */
    private var curConnectDev: BluetoothDevice? = null

    protected fun isNeedBond(): Boolean = isNeedBond

    protected fun isConnectByHand(): Boolean = isConnectByHand

    /**
     * Protected counterpart of the public setIsConnectByHand; both write the same flag.
     */
    protected fun setConnectByHand(isConnectByHand: Boolean) {
        this.isConnectByHand = isConnectByHand
    }

    protected fun getCurConnectDev(): BluetoothDevice? = curConnectDev

    /**
     * Holds the device a subclass is working with; null means none is recorded.
     */
    protected fun setCurConnectDev(device: BluetoothDevice?) {
        curConnectDev = device
    }

    /**
     * [设置配对规则]
     * @param isNeedBond true 需要配对
     */
    fun setIsNeedBond(isNeedBond: Boolean){
        this.isNeedBond = isNeedBond
    }

    /**
     * [设置是否需要自动重连]
     * @param isNeedReConnect true 需要
     */
    open fun setIsNeedReconnect(isNeedReConnect: Boolean){
        // Writes isNeedReConnect, which starts true, and leaves the open isNeedReConnected
        // property, which starts false, unchanged.
        this.isNeedReConnect = isNeedReConnect
    }

    /**
     * [设置蓝牙是否通过手动连接]
     * @param isConnectByHand true 手动连接
     */
    fun setIsConnectByHand(isConnectByHand: Boolean){
        this.isConnectByHand = isConnectByHand
    }

    /**
     * [init 初始化]
     * @return true 设备通过兼容性检测 false 设备未通过兼容性检测
     */
    abstract fun init(activity: Activity): Boolean

    /**
     * 发送蓝牙消息
     *@param msg 消息
     */
    abstract fun sendBleMsg(msg: ByteArray, isNeedThreadPool: Boolean = true, isNeedSpecialCommand: Boolean = false): Boolean

    /**
     * sendBleMsg
     *
     * @param msg 消息
     */
    abstract fun sendBleMsg(msg: String, isNeedThreadPool: Boolean = true, isNeedSpecialCommand: Boolean = false): Boolean

    /**
     * 发送蓝牙OTA消息
     * @param msg，数据
     */
    abstract fun sendOtaMsg(msg: ByteArray): Boolean

    /**
     * 断开连接的蓝牙
     * @param bySystem 断开方式
     */
    abstract fun disconnect(bySystem: Boolean = false): Boolean

    /**
     * 连接蓝牙
     */
    abstract fun connect(bleMac: String, device: BluetoothDevice?): Boolean

    /**
     * 蓝牙连接状态
     */
    abstract fun isConnect(): Boolean

    /**
     * 设备是否忙碌
     */
    open fun isDeviceBusy(): Boolean = false

    /**
     * 蓝牙连接状态
     */
    abstract fun bleState(): Int
    /**
     * 设置连接蓝牙回调
     */
    fun setConCallBack(connectCallBack: ConnectCallBack? = null) {
        // Passing nothing or null clears any callback set earlier.
        this.connectCallBack = connectCallBack
    }


    /**
     * 配对蓝牙设备
     *
     * @param ble
     *  要配对的设备
     */
    protected fun pairDevice(ble: BluetoothDevice) {
        // Only an unbonded device gets createBond, so a device that is already bonding or bonded
        // is left as it is. createBond is reached by reflection, and any failure is only printed,
        // so the caller gets no result and has to watch the bond state itself.
        if (ble.bondState == BluetoothDevice.BOND_NONE) {
            try {
                val createBondMethod = BluetoothDevice::class.java.getMethod("createBond")
                createBondMethod.invoke(ble)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 解除配对
     * @return 是否解绑成功
     */
    protected fun unpairDevice(device: BluetoothDevice): Boolean {
        try {
            // Only a bonded device is unbonded, and the Boolean from the hidden removeBond call is
            // returned. The method returns false when the device was not bonded or when the
            // reflective call threw.
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                val removeBondMethod = BluetoothDevice::class.java.getMethod("removeBond")
                return removeBondMethod.invoke(device) as Boolean
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * 判断mac地址是否符合规则
     *
     * @param address 地址字串
     * @return 符合规则时返回true否则为false.
     */
    private val addressLength = 17
    protected fun checkMacAddress(address: String?): Boolean {
        // A colon-separated address is 17 characters, six pairs plus five colons, so null or any
        // other length fails before the platform check runs.
        if (null == address || address.length != addressLength) {
            return false
        }
        // Six hex pairs split by colons, in either case: "aa:bb:cc:dd:ee:ff" passes.
        return BluetoothAdapter.checkBluetoothAddress(address.uppercase())
    }

    /**
     * 开启蓝牙
     */
    protected fun openBle(){
        // getDefaultAdapter returns null on hardware without Bluetooth, and then nothing happens.
        // enable is requested only when the adapter is off, and its outcome is not checked.
        val mBtAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBtAdapter != null && !mBtAdapter.isEnabled) {
            Log.e("SSS","用户未打开蓝牙")
            //未打开蓝牙将自动开启蓝牙
            mBtAdapter.enable()
        }
    }


    /**
     * BLE连接地址
     */
    private var deviceMac: String = ""

    protected fun getDeviceMac(): String = deviceMac

    /**
     * Stores the address as given; no format check is applied here, since checkMacAddress is a
     * separate step.
     */
    protected fun setDeviceMac(mac: String) {
        deviceMac = mac
    }

    /**
     * BLE连接名字
     */
    private var deviceName: String = ""

    protected fun setDeviceName(name: String) {
        deviceName = name
    }

    /**
     * 是否需要自动重连
     */
    protected var isNeedReConnect: Boolean = true

}

/*
 * Lets scanning code report each found device with its RSSI and raw scan record, and signal scan
 * state changes with an optional message.
 */
package com.welronex.blelib.scan

import android.bluetooth.BluetoothDevice

interface ScanCallBack {

    //发现设备
    fun findDevice(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?)

    fun scanStateChanged(state: ScanState, msg: String)

    enum class ScanState {
        ScanStart,//扫描开始
        ScanScanning,//扫描中，获得扫描的列表
        ScanFinish,//扫描完成
        BleError,
        NotOpenGps,//gps 未打开
        FindDevice,  //发现设备
        NotFindDevice, //未发现设备

        //不传状态
        Default
    }
}

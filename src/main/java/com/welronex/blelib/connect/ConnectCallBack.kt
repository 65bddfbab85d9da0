package com.welronex.blelib.connect

/**
 * Receives the link state, the data read from the device and the phone's Bluetooth switching, from
 * whichever handler (BLE or classic) holds the link.
 */
interface ConnectCallBack {

    //连接状态改变
    fun connectStateChanged(state: ConnectState, msg: String)

    /**
     * bleType tells where the bytes came from: 1 for a BLE notification or a classic read, 2 for
     * a BLE descriptor read.
     */
    fun readValue(bytes: ByteArray, bleType: Int)

    //手机蓝牙开关状态改变
    fun bleStateChanged(state: ConnectState, isNeedDeal: Boolean)

    /**
     * Used by connectStateChanged for link states and by bleStateChanged for the adapter states
     * Closed, Closing, Opened and Opening.
     */
    enum class ConnectState {
        Connecting,//连接中
        Connected,//已连接
        DisConnecting,//断开中
        DisConnected,//已断开
        Closed,//蓝牙已关闭
        Closing,//蓝牙关闭中
        Opened,//蓝牙已打开
        Opening//蓝牙打开中
    }
}

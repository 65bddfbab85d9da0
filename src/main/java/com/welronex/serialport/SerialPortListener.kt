package com.welronex.serialport

/**
 * Events of a [SerialPortBuilder]; every call comes on the port's own threads, never the main one.
 */
interface SerialPortListener {

    //串口打开结果
    fun open(devicePath: String?, isSuccess: Boolean)

    //串口关闭（主动关闭或设备断开）
    fun close(devicePath: String?, isSuccess: Boolean)

    //读写出错
    fun failure(code: Int, msg: String?)

    //收到数据，buffer 只含本次读到的 size 个字节
    fun onDataReceived(devicePath: String?, buffer: ByteArray?, size: Int)
}

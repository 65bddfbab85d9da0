/*
 * Declares the four callbacks TcpClient's run() makes, with nullable data.
 */
package com.welronex.netlib.tcp

interface TcpClientListener {
    fun onDataReceived(data: ByteArray?)
    fun onTransactionCompleted()
    fun onTimeoutOccurred()
    fun onError(e:Exception)
}

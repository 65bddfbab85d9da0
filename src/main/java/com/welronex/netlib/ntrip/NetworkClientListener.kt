/*
 * Receives NetworkClient's data chunks, errors, timeouts and end-of-session notice.
 */
package com.welronex.netlib.ntrip

interface NetworkClientListener {
    fun onDataReceived(data: ByteArray)
    fun onError(e: Exception)
    fun onTimeoutOccurred()
    fun onTransactionCompleted()
}

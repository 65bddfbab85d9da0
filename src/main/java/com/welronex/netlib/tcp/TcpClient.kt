/*
 * Runs one TCP session per run() call on the calling thread: it connects, then reads until the
 * stream ends or an exception is thrown, handing each chunk to the listener. Another thread can
 * write with sendDataToTcp or end the session with stopTcp, whose socket close makes the blocked
 * read throw. Whatever the outcome, the finally block closes the streams and socket and then calls
 * onTransactionCompleted, so the listener gets that call after every session, including failed
 * ones.
 */
package com.welronex.netlib.tcp

import com.welronex.netlib.ntrip.NetworkClientListener
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.net.SocketTimeoutException

class TcpClient(server: String, port: Int, ncl: NetworkClientListener?) :
    Runnable {

    private var Tag = this.javaClass.simpleName

    private var nSocket: Socket? = null
    private var nis: InputStream? = null
    private var nos: OutputStream? = null
    private val ncl: NetworkClientListener?
    private var mServer: String = ""
    private var mPort: Int = 0
    var snNumber = ""

    init {
        mServer = server
        mPort = port
        this.ncl = ncl
    }

    override fun run() {
        try {
            val socketAddress: SocketAddress = InetSocketAddress(mServer, mPort)
            nSocket = Socket()
            nSocket!!.connect(socketAddress, 20000)
            if (nSocket!!.isConnected) {
                // With this read timeout, 20 s without any incoming byte makes read throw
                // SocketTimeoutException, ending the session through onTimeoutOccurred.
                nSocket!!.soTimeout = 20000
                nis = nSocket!!.getInputStream()
                nos = nSocket!!.getOutputStream()
            }
            
            if (nis != null) {
                val buffer = ByteArray(4096)
                var read = nis!!.read(buffer, 0, 4096) //This is blocking
                while (read != -1) {
                    
                    // The buffer is reused by the next read, so each chunk is copied to an array
                    // of exact size: a read of 300 bytes delivers a 300-byte array.
                    val tempdata = ByteArray(read)
                    System.arraycopy(buffer, 0, tempdata, 0, read)


                    ncl?.onDataReceived(tempdata)
                    read = nis!!.read(buffer, 0, 4096) //This is blocking
                }
            }
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            ncl?.onTimeoutOccurred()
        } catch (e: ConnectException) {
            e.printStackTrace()
            ncl?.onError(e);
        } catch (e: Exception) {
            e.printStackTrace()
            ncl?.onError(e);
        } finally {
            try {
                if (nis != null) {
                    nis!!.close()
                }
                if (nos != null) {
                    nos!!.close()
                }
                if (nSocket != null) {
                    nSocket!!.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ncl?.onTransactionCompleted()
        }
    }

    fun sendDataToTcp(cmd:String){
        try {
            // When the socket is absent, closed or not connected, the write is skipped without
            // notice; write failures are only printed.
            if(nSocket != null &&nSocket!!.isConnected&& !nSocket!!.isClosed()&&nos!= null){
                nos!!.write(cmd.toByteArray())
            }
        } catch (e:Exception){
            e.printStackTrace()
        }

    }

    fun stopTcp(){
        // A socket still connecting is closed too, which ends its pending connect.
        if(nSocket != null){
            nSocket!!.close()
            nSocket = null

            nis?.close()
            nos?.close()
            nis = null
            nos = null
        }
    }

}

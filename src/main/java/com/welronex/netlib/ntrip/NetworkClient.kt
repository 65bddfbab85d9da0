/*
 * Connects over TCP to a caster, sends an NTRIP version 1 GET request for one mount point with
 * optional Basic credentials, and passes every received chunk to a NetworkClientListener. run
 * performs the whole session on the calling thread and builds the request once, so snNumber and
 * the user agent must be set before it starts. sendDataToNtrIp and stopNtrIp use the socket and
 * streams that run stores in fields, so they only act while run holds them. Every run ends with
 * closeAll and then onTransactionCompleted.
 */
package com.welronex.netlib.ntrip

import android.util.Base64
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Arrays

class NetworkClient(
    protocol: String,
    server: String,
    port: Int,
    mountPoint: String,
    userName: String,
    password: String,
    ncl: NetworkClientListener?
) : Runnable {
    /**
     * init replaces this only with a non-empty protocol, and only this exact value makes run send
     * a request.
     */
    private var mProtocol: String = "ntripv1"
    private var mServer = ""
    private var mPort = 0
    private var mMountPoint = ""
    private var mUsername = ""
    private var mPassword = ""
    private var mBindStation = ""
    /**
     * Sent as the SN header on every request, even when empty.
     */
    var snNumber = ""

    private var userAgentString = "JavaNTRIPClient/20190711"
    private var nSocket: Socket? = null
    private var nis: InputStream? = null
    private var nos: OutputStream? = null
    private val ncl: NetworkClientListener?
    private var tag = javaClass.simpleName
    fun setUserAgentString(userAgentString: String) {
        this.userAgentString = userAgentString
    }

    constructor(
        protocol: String,
        server: String,
        port: Int,
        mountPoint: String,
        userName: String,
        password: String,
        bindStation: String,
        ncl: NetworkClientListener?
    ) : this(protocol, server, port, mountPoint, userName, password, ncl) {
        mBindStation = bindStation
    }

    override fun run() {
        try {
            val socketAddress = InetSocketAddress(mServer, mPort)
            nSocket = Socket()
            // The connect and each later read give up after 20 seconds with
            // SocketTimeoutException, which is reported through onTimeoutOccurred.
            nSocket?.connect(socketAddress, 20000)
            if (nSocket?.isConnected == true) {
                nSocket?.soTimeout = 20000
                nis = nSocket?.getInputStream()
                nos = nSocket?.getOutputStream()
                if (mProtocol == "ntripv1") {
                    var msg = ("GET /" + mMountPoint + " HTTP/1.0\r\n"
                            + "User-Agent: NTRIP " + userAgentString + "\r\n"
                            + "Accept: */*\r\n" + "Connection: close\r\n")
                    if (mBindStation.isNotEmpty()) {
                        msg += "Bind-Station:$mBindStation\r\n"
                    }
                    msg += "SN: $snNumber\r\n"
                    if (mUsername.isNotEmpty()) {
                        val access = "$mUsername:$mPassword"
                        // No CRLF is added because the Base64.CRLF flag makes the encoder end its
                        // output with CRLF, which terminates this header.
                        msg += "Authorization: Basic " + toBase64(access)
                    }
                    msg += "\r\n"
                    // Credentials are masked before logging
                    Log.e(tag, msg.replace(Regex("Authorization: Basic .*"), "Authorization: Basic ***"))
                    nos?.write(msg.toByteArray())
                }
            }
            var bytesRead: Int
            val readBuff = ByteArray(1024 * 4)
            // The local copy keeps the loop on the stream after stopNtrIp nulls the field, and the
            // closed socket then makes the blocked read throw into onError.
            val nis: InputStream? = nis
            if (nis != null) {
                // Forward each received chunk to the listener until the stream ends
                while (nis.read(
                        readBuff, 0, readBuff.size
                    ).also { bytesRead = it } != -1
                ) {
                    // Copies only the bytes read, e.g. 300 of 4096, so each listener call gets its
                    // own array while the buffer is reused.
                    val payload = Arrays.copyOf(readBuff, bytesRead);
                    ncl?.onDataReceived(payload)
                }
            }
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            ncl?.onTimeoutOccurred()
        } catch (e: ConnectException) {
            e.printStackTrace()
            ncl?.onError(e)
        } catch (e: Exception) {
            e.printStackTrace()
            ncl?.onError(e)
        } finally {
            closeAll()
            ncl?.onTransactionCompleted()
        }
    }


    private fun closeAll() {
        try {
            nis?.close()
            nos?.close()
            nSocket?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toBase64(what: String): String {
        val byteAry = what.toByteArray()
        return Base64.encodeToString(byteAry, Base64.CRLF)
    }

    fun sendDataToNtrIp(cmd: String) {
        try {
            if (nSocket?.isConnected == true && nSocket?.isClosed == false) {
                if (nos != null) {
                    nos!!.write(cmd.toByteArray())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when the socket is null or unconnected; otherwise run ends through its catch
     * and finally blocks.
     */
    fun stopNtrIp() {
        nSocket?.apply {
            if (isConnected) {
                close()
                nSocket = null
                nis?.close()
                nos?.close()
                nis = null
                nos = null
            }
        }
    }



    /**
     * Runs after the field defaults above, and the secondary constructor sets mBindStation after
     * it.
     */
    init {
        if (protocol.isNotEmpty()) {
            mProtocol = protocol
        }
        mServer = server;
        mPort = port;
        mMountPoint = mountPoint
        mUsername = userName
        mPassword = password
        this.ncl = ncl
    }
}

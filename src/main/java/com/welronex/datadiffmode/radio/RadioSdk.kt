/*
 * Runs a radio device over a serial port as a DiffModeInf mode. Start opens the port and stop
 * closes it, and each received chunk goes to diffCallBack as RADIO data along with a STARTSUCCESS
 * state. getRadioInfo and setRadio swap in a temporary listener and send a fixed list of text
 * commands one at a time through doSingleRequest. Reply lines are parsed into radioSend,
 * radioReceive and radioPort. connectData holds each reply until 100 ms of silence, and each
 * command waits for an OK-like line or a 4000 ms timer. After the last command the normal listener
 * is put back and the coroutine resumes with the parsed result.
 */
package com.welronex.datadiffmode.radio

import android.util.Log
import com.welronex.datadiffmode.DiffCallBack
import com.welronex.datadiffmode.DiffModeInf
import com.welronex.model.lslib.extension.toFloatAlly
import com.welronex.netlib.utils.ThreadUtils
import com.welronex.serialport.SerialPortBuilder
import com.welronex.serialport.SerialPortListener
import com.blankj.utilcode.util.PhoneUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class RadioSdk : DiffModeInf() {

    companion object {
        /**
         * Lazily created under a lock, so every caller of instance shares one builder, listener
         * and set of parsed radio fields.
         */
        val instance: RadioSdk by lazy(LazyThreadSafetyMode.SYNCHRONIZED)
        { RadioSdk() }
    }

    fun setSerialPortBuilder(builder: SerialPortBuilder) {
        this.builder = builder
    }

    /**
     * When false, onStart and onStop leave opening and closing the port to the caller.
     */
    fun setOpenSerialPortSelf(openSelf: Boolean) {
        this.openSerialPortSelf = openSelf
    }

    override fun sdkInit() {

    }

    override fun beforeStart() {
        // The listener is attached before doRequest opens the port, so data that arrives right
        // after opening already reaches diffCallBack.
        builder?.setSerialPortListener(serialPortListener)
        builder?.flags(0)
        doRequest(false)
    }

    /**
     * isRetry is not read, so a retry is the same as a first start.
     */
    override fun doRequest(isRetry: Boolean) {
        onStart()
    }

    private var openSerialPortSelf = true

    override fun onStart() {
        // The isOpen check means a second start does not reopen a port that is already open.
        if (openSerialPortSelf) {
            //开启端口
            if (builder != null && !builder!!.isOpen()) {
                builder!!.open()
            }
        }
    }

    private var deviceId = ""

    override fun getDeviceId(): String {
        // Falls back to PhoneUtils.getDeviceId() until a non-empty id is set; setting "" brings
        // the fallback back.
        return if (deviceId.isEmpty()) {
            PhoneUtils.getDeviceId()
        } else {
            deviceId
        }
    }

    override fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    override fun onStop(isSilence: Boolean) {
        // isSilence is not read; the port is closed only when this object opened it.
        if (openSerialPortSelf) {
            //关闭端口
            builder?.close(true)
        }
    }


    internal var builder: SerialPortBuilder? = null


    internal val serialPortListener: SerialPortListener = object : SerialPortListener {
        override fun open(devicePath: String?, isSuccess: Boolean) {

        }

        // Every close is reported as DISCONNECT, whatever isSuccess says.
        override fun close(devicePath: String?, isSuccess: Boolean) {
            //状态回调
            diffCallBack?.onStateChange(
                DiffCallBack.DiffState.DISCONNECT,
                "串口已关闭", DiffCallBack.DiffType.RADIO
            )
        }

        override fun failure(code: Int, msg: String?) {

        }

        // size is not applied here, so the whole buffer array is forwarded.
        override fun onDataReceived(devicePath: String?, buffer: ByteArray?, size: Int) {
            if (buffer != null) {
                //直接回调
                diffCallBack?.onDiffDataBack(buffer, DiffCallBack.DiffType.RADIO)
                //状态回调
                diffCallBack?.onStateChange(
                    DiffCallBack.DiffState.STARTSUCCESS,
                    "", DiffCallBack.DiffType.RADIO
                )
            }
        }
    }
    val thread: ThreadUtils by lazy { ThreadUtils() }
    /**
     * Text from received chunks that connectData has not yet split into lines.
     */
    internal var pendingText = ""

    /**
     * 获取当前电台信息
     */
    private var radioReceive = ""
    /**
     * These fields are filled by parseData while a command list runs, and are cleared at the start
     * of each list.
     */
    private var radioSend = ""
    private var radioPort = ""
    /**
     * This is the 100 ms quiet-period timer for connectData. It is separate from thread, which
     * holds the 4000 ms per-command timeout.
     */
    private val connectThread: ThreadUtils by lazy { ThreadUtils() }

    /**
     * Resumes with an empty list if any of the three values was not parsed, and otherwise with
     * send, receive and port in that order.
     */
    override suspend fun getRadioInfo(): ArrayList<String> =
        suspendCancellableCoroutine { continuation ->
            radioReceive = ""
            radioSend = ""
            radioPort = ""
            // Runs on IO because each of the five commands can suspend for up to 4000 ms.
            GlobalScope.launch(Dispatchers.IO) {
                Log.e(TAG, "开始请求")
                val list = arrayListOf<String>()
                list.add("SET UART CONFIG\r\nSETMODE0\r\nCONCOM35\r\nSAVE LIST\r\n")
                list.add("+++")
                list.add("AT&V\r\n")
                list.add("ATA\r\n")
                list.add("SET UART CONFIG\r\nCONCOM35\r\nSETMODE2\r\nSAVE LIST\r\n")

                // Commands go out strictly in order, because doSingleRequest suspends until that
                // command's reply or its timeout.
                list.forEachIndexed { index, item ->
                    try {
                        doSingleRequest(item)
                        if (index == list.lastIndex) {
                            // For example, if the AT&V reply contained S131 and S132 lines but no
                            // S186 line, radioPort stays "" and the empty list is returned.
                            if (radioSend.isEmpty() || radioReceive.isEmpty() || radioPort.isEmpty()) {
                                continuation.resume(arrayListOf())
                            } else {
                                continuation.resume(arrayListOf(radioSend, radioReceive, radioPort))
                            }
                            // Putting serialPortListener back sends later data to diffCallBack
                            // again instead of the command parser.
                            builder?.setSerialPortListener(serialPortListener)
                            Log.e(TAG, "指令发送完毕")
                        }
                    } catch (e: Exception) {
                        // A failing command is only logged, and the loop goes on to the next one.
                        e.printStackTrace()
                    }
                }
            }
        }


    /**
     * Replaces the port listener with one that parses every reply line. It always resumes with
     * true, either on the first OK-like line or when the 4000 ms timer fires.
     */
    private suspend fun doSingleRequest(msg: String) =
        suspendCancellableCoroutine<Boolean> { continuation ->
            builder?.let { serialPort ->
                serialPort.setSerialPortListener(object : SerialPortListener {
                    override fun open(devicePath: String?, isSuccess: Boolean) {

                    }

                    override fun close(devicePath: String?, isSuccess: Boolean) {
                    }

                    override fun failure(code: Int, msg: String?) {
                    }

                    override fun onDataReceived(devicePath: String?, buffer: ByteArray?, size: Int) {
                        if (buffer != null) {
                            try {
                                this@RadioSdk.connectData(buffer, size) {
                                    val lines = it.filter { it.isNotEmpty() }
                                        .map {
                                            it.trim()
                                        }
                                    if (lines.isNotEmpty()) {
                                        Log.e(TAG, lines.toString())
                                    }
                                    lines.forEach {
                                        try {
                                            parseData(it)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // An empty msg is never sent and never resumes on OK, so
                                        // an empty list entry acts as a full 4000 ms pause.
                                        if (isOK(it) && !msg.isNullOrEmpty()) {
                                            // The timeout is stopped first so it does not fire
                                            // into this finished command.
                                            thread.stopThread()
                                            continuation.resume(true)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }

                })
                if (!msg.isNullOrEmpty()) {
                    serialPort.sendMessage(msg)
                }
                Log.e(TAG, "Send" + msg)
                // Stops any timer left over from the previous command before starting this
                // command's timeout.
                thread.stopThread()
                thread.startThread(4000) {
                    try {
                        // The catch covers the case where an OK line has already resumed the
                        // continuation; resuming a second time throws IllegalStateException.
                        continuation.resume(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    /**
     * Serial reads arrive in fragments, so text is accumulated in pendingText and only split into lines
     * after 100 ms without new data. For example, "OK\r" followed by "\n" within 100 ms yields one
     * "OK" line instead of two partial ones.
     */
    private fun connectData(
        buffer: ByteArray,
        size: Int,
        callBack: ((List<String>) -> Unit)? = null
    ) {
        // pendingText is shared between the reader thread and the timer callback, so appending is done
        // under the lock.
        synchronized(this) {
            // Only the first size bytes are decoded, using the platform default charset.
            var data = String(buffer, 0, size)
            pendingText = if (pendingText.isNotEmpty()) {
                data = pendingText + data
                data
            } else {
                data
            }
            // Restarting the timer on each chunk means lines are split only after 100 ms with no
            // new data.
            connectThread.stopThread()
            connectThread.startThread(100) {
                try {
                    // Cleared under the lock, and only if no chunk came in since this timer was
                    // set: such a chunk set a newer timer that delivers this text with its own.
                    synchronized(this) { if (pendingText !== data) return@startThread; pendingText = "" }
                    // For example, "S186=12\r\nOK\r\n" becomes "S186=12", "OK" and a trailing "",
                    // and doSingleRequest filters the empty string out.
                    val lines = data.replace("\r\n", "\n").split("\n")
                    callBack?.invoke(lines)
                } catch (e: Exception) {
                    // On failure the buffered text is dropped, so the next chunk starts fresh.
                    pendingText = ""
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * This is a substring test, so any line that contains "OK" anywhere counts as a completed
     * command.
     */
    fun isOK(msg: String): Boolean {
        if (msg.contains("OK")) {
            return true
        } else if (msg.contains("Config Start..")) {
            return true
        } else if (msg.contains("System Save OK")) {
            return true
        }
        return false
    }

    /**
     * Values are cut at fixed character positions. substring(8, 17) takes the nine characters at
     * indices 8 through 16.
     */
    private fun parseData(msg: String) {
        if (msg.contains("S131=") && msg.length > 17) {
            radioSend = msg.substring(8, 17)
        }
        if (msg.contains("S132=") && msg.length > 17) {
            radioReceive = msg.substring(8, 17)
        }
        if (msg.contains("S186=") && msg.length > 7) {
            radioPort = msg.substring(5, 7)
        }
        if (msg.contains("S104=")) {
            // For example, with mStationId "0012" and the line "S104=0012", readPort starts at the
            // tag, and radioPort becomes the four characters after the five-character tag: "0012".
            val index = msg.indexOf("S104=", 0)
            var readPort = msg.substring(index)
            // While mStationId is empty, this check passes and radioPort becomes "", even in
            // getRadioInfo.
            if (readPort.length >= mStationId.length + 5) {
                radioPort = readPort.substring(5, 5 + mStationId.length)
            }
        }
    }

    /**
     * Set by setRadio and read by parseData, which uses its length to cut the value after "S104=".
     */
    private var mStationId = ""

    /**
     * 开始设置电台-异步的
     */
    override suspend fun setRadio(
        stationId: String,
        receive: String,
        send: String,
        port: String
    ): Boolean =
        suspendCancellableCoroutine { continuation ->
            radioReceive = ""
            radioSend = ""
            radioPort = ""
            // Runs on IO because the list has up to twelve entries, each of which can take up to
            // 4000 ms.
            GlobalScope.launch(Dispatchers.IO) {
                val list = arrayListOf<String>()
                list.add("SET UART CONFIG\r\nSETMODE0\r\nCONCOM35\r\n")
                list.add("SAVE LIST\r\n")
                // A non-empty stationId writes ATS101 and ATS104. Otherwise the port, the send and
                // receive values and S131/S132 are written. In both branches the "" entry pauses
                // 4000 ms before "+++".
                if (!stationId.isNullOrEmpty()) {
                    mStationId = stationId
                    list.add("")
                    list.add("+++")
                    list.add("ATS101=2\r\n")
                    list.add("ATS104=" + stationId.trim() + "\r\n")//基准站
                } else {
                    mStationId = stationId
                    list.add("")
                    list.add("+++")
                    list.add("ATS186=" + port.trim() + "\r\n")//端口
                    list.add("ATP0=0 " + send.trim() + " " + receive.trim() + "\r\n")
                    list.add("ATS131=0\r\n")
                    list.add("ATS132=0\r\n")
                }

                list.add("AT&W\r\n")
                list.add("AT&V\r\n")
                list.add("ATA\r\n")
                list.add("SET UART CONFIG\r\nSETMODE2\r\n")
                list.add("SAVE LIST\r\n")
                list.forEachIndexed { index, item ->
                    try {
                        doSingleRequest(item)
                        if (index == list.lastIndex) {
                            // In the station branch, success means the S104 reply matched
                            // mStationId. Otherwise, receive and send are compared after
                            // toFloatAlly conversion, and port as an exact string against the
                            // values read back by AT&V.
                            if (!stationId.isNullOrEmpty()) {
                                if (radioPort == mStationId) {
                                    continuation.resume(true)
                                } else {
                                    continuation.resume(false)
                                }
                            } else if (receive.toFloatAlly() == radioReceive.toFloatAlly() &&
                                send.toFloatAlly() == radioSend.toFloatAlly() &&
                                port == radioPort
                            ) {
                                continuation.resume(true)
                            } else {
                                continuation.resume(false)
                            }
                            // The normal listener is put back after the result is delivered, just
                            // as in getRadioInfo.
                            builder?.setSerialPortListener(serialPortListener)
                            Log.e(TAG, "指令发送完毕")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

}

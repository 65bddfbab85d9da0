/*
 * Drives a TcpClient on its own thread, turning its callbacks into TcpCallBack states and
 * reconnecting automatically. Received bytes are parsed on a single-thread executor, which reports
 * SUCCESS, answers with the callback's GGA string and restarts a repeating GGA sender. When a
 * session ends, the socket thread waits 1 s and then reconnects or reports DISCONNTET.
 * stopSilent() sets isStopSilent, which mutes every state report except SUCCESS until the next
 * start().
 */
package com.welronex.netlib.tcp

import com.welronex.netlib.ntrip.NetworkClientListener
import com.welronex.netlib.utils.ThreadUtils
import com.blankj.utilcode.util.LogUtils
import java.util.concurrent.Executors

class TcpUtils(server: String, port: Int){
    private var TAG = this::class.java.simpleName

    private var mServer = ""
    private var mPort: Int = 0

    private var netWorkClient : TcpClient

    var isStart = false

    var isReceiveDiff = false

    private var currentTimes = 0

    private var retryTimes = 10

    private var thread: Thread? = null

    /**
     * A single worker runs parseData calls one at a time in arrival order, off the socket thread.
     */
    private val cachedThreadPool = Executors.newSingleThreadExecutor()



    /**
     * Only start() sets this back to false, so a stop() after stopSilent() reports nothing.
     */
    var isStopSilent = false

    private var isMountPointBack = false
    var backMsg = ""

    var tcpCallBack: TcpCallBack? = null
    private var isNeedReconnect = false

    var threadUtils: ThreadUtils = ThreadUtils()

    private var networkClientListener: NetworkClientListener = object : NetworkClientListener{
        override fun onDataReceived(data: ByteArray) {

            isStart = true
            currentTimes = 0


            cachedThreadPool.execute {
                parseData(data)
            }

        }

        override fun onTimeoutOccurred() {

            isStart = false

            if(!isStopSilent){
                tcpCallBack?.onStateChange(TcpCallBack.TcpState.NETWORKERROR)
            }

        }

        override fun onError(e: Exception) {
            isStart = false

            if(!isStopSilent){
                tcpCallBack?.onStateChange(TcpCallBack.TcpState.NETWORKERROR)
            }

        }

        // Called from TcpClient.run's finally block, so this method and any tryReConnect it calls
        // run on the ending socket thread, including both sleeps.
        override fun onTransactionCompleted() {


            isStart = false
            isReceiveDiff = false
            try {
                Thread.sleep(1000)
            }catch (e: java.lang.Exception){

            }

            if(isNeedReconnect){
                tryReConnect()
            }else{

                if(!isStopSilent){
                    tcpCallBack?.onStateChange(TcpCallBack.TcpState.DISCONNTET)
                }
            }


        }
    }

    init {
        mServer = server
        mPort = port

        netWorkClient = TcpClient(server, port,networkClientListener)
    }



    fun setSnNumber(snNumber: String) {
        netWorkClient.snNumber = snNumber
    }

    /**
     * Allows up to 10 reconnects, each after a 3 s wait; received data resets currentTimes, so the
     * limit counts the drops in a row.
     */
    fun tryReConnect(){

        if(currentTimes<retryTimes){
            currentTimes = currentTimes + 1
            // Called from here while isNeedReconnect is set, stop(false) closes the socket and
            // stops the GGA sender but neither clears the flag nor interrupts the thread.
            stop(false)
            try {
                Thread.sleep(3000)
            }catch (e: java.lang.Exception){
                e.printStackTrace()
            }
            // As in NtrIpUtils, a stop() or stopSilent() during the pause cancels the restart.
            if (isNeedReconnect) {
                start()
            }
        }else{
            // Reached when currentTimes is already 10, after ten reconnects with no data between
            // them; nothing restarts the client after this.
            if(!isStopSilent){
                tcpCallBack?.onStateChange(TcpCallBack.TcpState.DISCONNTET)
            }
        }

    }

    fun start(){

        try {
            if(thread==null){
                thread = Thread(netWorkClient)
                thread?.start()
            }else{
                // When reached through tryReConnect, the old thread is the caller and still alive,
                // so it only flags itself interrupted and finishes once this returns.
                if(thread!!.isAlive){
                    thread!!.interrupt()
                    thread = null
                }
                thread = Thread(netWorkClient)
                thread?.start()
            }
        } catch (e: java.lang.Exception){
            e.printStackTrace()
        }
        isStopSilent = false
        isMountPointBack = false
        isNeedReconnect = true
    }

    fun stop(isNeedChangeState : Boolean=true){
        netWorkClient.stopTcp()
        // stop(false) keeps isNeedReconnect, so that tryReConnect can tell a stop during its wait;
        // a stop clears it before the waiting thread is woken.
        if (isNeedChangeState) {
            isNeedReconnect = false
        }
        if(isNeedChangeState||(!isNeedReconnect)){
            if(thread!=null&&thread!!.isAlive){
                thread!!.interrupt()
                thread = null
            }
        }
        // The GGA sender stays stopped until received data restarts it in parseData.
        threadUtils.stopThread()

        if(isNeedChangeState==true){
            if(!isStopSilent){
                tcpCallBack?.onStateChange(TcpCallBack.TcpState.DISCONNTET)
            }
        }

    }

    fun stopSilent(isNeedChangeState : Boolean=true){
        isStopSilent = true
        netWorkClient.stopTcp()
        if(isNeedChangeState||(!isNeedReconnect)){
            // cleared before the waiting thread is woken, so that it does not reconnect
            isNeedReconnect = false
            if(thread!=null&&thread!!.isAlive){
                thread!!.interrupt()
                thread = null
            }
        }
        isNeedReconnect = false
        threadUtils.stopThread()
    }

    fun startThread(){
        // Each run of the block sends the GGA string, stops threadUtils and calls startThread
        // again, so the sender reschedules itself with the same 1500 argument.
        threadUtils.startThread(1500){
            tcpCallBack?.let {
                LogUtils.e(TAG, "发送GGA" + it.getGGA() + "\r\n")
                netWorkClient.sendDataToTcp(getGGA(it.getGGA()))
            }
            threadUtils.stopThread()
            startThread()
        }
    }

    fun parseData(bytes: ByteArray){
        // An empty chunk changes nothing: no SUCCESS, no GGA and no timer restart.
        if(bytes.isEmpty())return
        isReceiveDiff = true
        // Stopping first and restarting after the immediate send gives one GGA per data arrival
        // and restarts the repeat timing from here.
        threadUtils.stopThread()
        tcpCallBack?.onStateChange(TcpCallBack.TcpState.SUCCESS)
        tcpCallBack?.let {
            LogUtils.e(TAG, "发送GGA" + it.getGGA() + "\r\n")
            netWorkClient.sendDataToTcp(getGGA(it.getGGA()))
        }
        startThread()
        tcpCallBack?.onDiffDataBack(bytes)

    }

    private fun getGGA(gga:String):String{
        return gga

    }



}

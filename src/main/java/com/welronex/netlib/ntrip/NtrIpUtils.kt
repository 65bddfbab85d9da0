/*
 * Runs an NTRIP client session on top of NetworkClient. start() runs the client on a Thread, and
 * the listener passes each received chunk to parseData on a single-thread executor, so chunks are
 * handled one at a time and in order. parseData collects the caster's reply in backMsg until it
 * sees acceptance, an account error or a source table. It then either reports mount points or
 * forwards correction data while a repeating ThreadUtils task uploads GGA sentences. The flags
 * isNeedReconnect and isStopSilent are set by start, stop, stopSilent and some replies, and they
 * decide whether a closed connection leads to tryReConnect, a DISCONNTET report or nothing.
 */
package com.welronex.netlib.ntrip

import android.util.Log
import com.welronex.netlib.utils.ThreadUtils
import com.blankj.utilcode.util.LogUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class NtrIpUtils {

    /**
     * Keeps "ntripv1" when an empty protocol is passed, but NetworkClient receives the protocol
     * argument as passed, not this field.
     */
    private var mProtocol = "ntripv1"
    private var mServer = ""
    private var mPort : Int = 0
    private var mMountPoint = ""
    private var mUsername = ""
    private var mPassword = ""
    private var mBindStation = ""
    private val netWorkClient : NetworkClient
    /**
     * Set when mount points are reported and reset by start(), so onMountPointsBack fires at most
     * once per start.
     */
    private var isMountPointBack = false
    /**
     * Counts the reconnect tries since the last "ICY 200 OK" and is compared with retryTimes in
     * tryReConnect.
     */
    private var currentTimes = 0
    private var retryTimes = 10
    /**
     * Set by start() and stopSilent() and cleared by stop() and when retries run out. Together
     * with isNeedReconnect it decides which listener events reach the callback.
     */
    var isStopSilent = false//主动关闭不回调
    /**
     * Set by start(). Cleared by stop(), stopSilent(), account errors and source-table replies,
     * which keeps onTransactionCompleted from reconnecting.
     */
    private var isNeedReconnect = false//是否需要重连
    var isStart = false
    /**
     * True once "ICY 200 OK" is seen, and from then on parseData treats every chunk as correction
     * data.
     */
    var isReceiveDiff = false
    private var thread: Thread? = null
    private var TAG = javaClass.simpleName

    /**
     * Has only one worker, so parseData never runs alongside itself and chunks keep their arrival
     * order.
     */
    private val cachedThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    var nTripCallBack : NtrIpCallBack? = null
        set(value){
            field = value
        }
    private val networkClientListener: NetworkClientListener =
      object : NetworkClientListener {
          override fun onDataReceived(data: ByteArray) {
              isStart = true
              // Network data reception callback
              cachedThreadPool.execute {
                  parseData(data)
              }
          }

          override fun onTimeoutOccurred() {
              // Timeout callback
              isStart = false
              Log.e("SSS", "2" + !isStopSilent)
              Log.e("SSS", "2" + isNeedReconnect)
              // Reports NETWORKERROR unless both flags are true. Right after start() both are true
              // and nothing is reported; after stop() both are false and the error is reported.
              if (!isStopSilent || !isNeedReconnect) {
                  nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.NETWORKERROR)
              }
          }

          override fun onError(e: Exception) {
              // Error callback
              isStart = false
              Log.e("SSS", "2" + !isStopSilent)
              Log.e("SSS", "2" + isNeedReconnect)
              // Follows the same rule as onTimeoutOccurred.
              if (!isStopSilent || !isNeedReconnect) {
                  nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.NETWORKERROR)
              }
          }

          override fun onTransactionCompleted() {
              // Transaction completed callback
              isStart = false
              // Clearing this makes the next connection parse handshake text again.
              isReceiveDiff = false
              try {
                  // Blocks the listener's calling thread for 1 s. tryReConnect then waits 3 s
                  // more, so a retry starts about 4 s after the close.
                  Thread.sleep(1000)
              }catch (e : Exception ){

              }
              // This is true after start(), so a dropped session retries. Once it has been
              // cleared, DISCONNTET is reported unless isStopSilent is set.
              if (isNeedReconnect){
                  //网络异常
                  tryReConnect()
              }else{
                  if (!isStopSilent){//非主动
                      nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.DISCONNTET)
                  }
              }
          }
      }
    private val backMsg = StringBuffer()
    var threadUtils = ThreadUtils()
    constructor(protocol: String, server: String, port: Int, mountPoint: String, userName: String, password: String){
        if (protocol.isNotEmpty())
            mProtocol = protocol
        mServer = server
        mPort= port
        mMountPoint = mountPoint
        mUsername = userName
        mPassword = password

        // Without a bind station, getGGA adds CR LF to each GGA sentence.
        netWorkClient = NetworkClient(protocol, server, port, mountPoint, userName, password, networkClientListener)

    }
    constructor(protocol: String, server: String, port: Int,
                mountPoint: String, userName: String, password: String, bindStation : String){
        if (protocol.isNotEmpty())
            mProtocol = protocol
        mServer = server
        mPort= port
        mMountPoint = mountPoint
        mUsername = userName
        mPassword = password
        mBindStation = bindStation
        // A non-empty bindStation makes getGGA send each GGA sentence unchanged.
        netWorkClient = NetworkClient(protocol, server, port, mountPoint, userName, password, bindStation, networkClientListener)
    }

    /**
     * Reconnect attempts are limited to retryTimes (10). A caster's "ICY 200 OK" resets currentTimes,
     * so the limit counts the failed tries in a row. The 3 s pause runs on the calling thread.
     */
    fun tryReConnect() {
        // For example, after ten failed tries currentTimes is 10, so the eleventh call gives up.
        if (currentTimes < retryTimes) {
            currentTimes++
            stop(false)
            try {
                Thread.sleep(3000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Checked again after the pause because stop(), stopSilent() or a reply may have
            // cleared the flag meanwhile.
            if (isNeedReconnect) {
                start()
            }
        } else {
            // currentTimes stays at its limit until an "ICY 200 OK" resets it.
            isStopSilent = false;
            nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.DISCONNTET)
        }
    }

    fun start(){
        try { // Prevent duplicate network threads
            // A finished old thread is simply replaced, while a live one is interrupted first.
            if (thread == null) {
                thread = Thread(netWorkClient)
                thread!!.start()
            } else {
                if (thread != null && thread!!.isAlive) {
                    thread!!.interrupt()
                    thread = null
                }
                thread = Thread(netWorkClient)
                thread!!.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sets silent mode, re-arms the mount-point report and enables reconnection.
        isStopSilent = true
        isMountPointBack = false
        isNeedReconnect = true

    }

    /**
     * The default true ends the session: reconnect off, thread interrupted, silent mode off, GGA
     * task stopped and DISCONNTET reported. With false and reconnection enabled, only the client
     * and the GGA task are stopped.
     */
    fun stop(isNeedChangeState : Boolean = true) {
        netWorkClient.stopNtrIp()
        // Cleared before the thread that waits to reconnect is woken, so that it stays stopped.
        if (isNeedChangeState) {
            isNeedReconnect = false
        }
        if (isNeedChangeState || !isNeedReconnect) {
            if (thread != null && thread!!.isAlive) {
                thread!!.interrupt()
                thread = null
            }
        }
        if (isNeedChangeState){
            isStopSilent = false;
        }
        threadUtils.stopThread()
        if (isNeedChangeState)
            nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.DISCONNTET)

    }
    //    主动关闭
    fun stopSilent(isNeedChangeState : Boolean = true) {
        // Set first, so the completion caused by this close reports no DISCONNTET once
        // isNeedReconnect is cleared.
        isStopSilent = true;
        netWorkClient.stopNtrIp()
        if (isNeedChangeState || !isNeedReconnect) {
            // cleared before the waiting thread is woken, so that it does not reconnect
            isNeedReconnect = false
            if (thread != null && thread!!.isAlive) {
                thread!!.interrupt()
                thread = null
            }
        }
        // Cleared in every case, even when the thread was not interrupted above.
        isNeedReconnect = false
        threadUtils.stopThread()

    }

    fun setSnNumber(snNumber : String){
        netWorkClient.snNumber = snNumber
    }
    fun startThread(){
        // Each run sends one GGA, stops the current task and calls startThread again. The upload
        // repeats until stop or stopSilent stops it, and each correction chunk restarts it.
        threadUtils.startThread(1500){

            nTripCallBack?.let {
                LogUtils.e(TAG,"发送GGA" + it.getGGA()+ "\r\n")
                netWorkClient.sendDataToNtrIp(getGGA(it.getGGA()))
            }
            threadUtils.stopThread()
            startThread()
        }
    }
    fun parseData(bytes : ByteArray){
        if (bytes.isEmpty()){
            return
        }
        if (!isReceiveDiff) {
            // Handshake text may arrive in pieces, so chunks are appended until a check below
            // matches. Text that matches none of them stays in backMsg.
            backMsg.append(String(bytes))
            // On acceptance the retry count is reset, one GGA is sent at once, the periodic upload
            // starts and STARTSUCCESS is reported.
            if (backMsg.toString().startsWith("ICY 200 OK")) {
                isReceiveDiff = true
                currentTimes = 0

                nTripCallBack?.let {
                    LogUtils.e(TAG,"发送GGA" + it.getGGA()+ "\r\n")
                    netWorkClient.sendDataToNtrIp(getGGA(it.getGGA()))
                }
                startThread()
                backMsg.delete(0, backMsg.length)
                nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.STARTSUCCESS)
            }else if (backMsg.toString().indexOf("Account Invalid") > 0) {
                LogUtils.e(TAG, "账号错误")
                backMsg.delete(0, backMsg.length)
                nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.ACCOUNTERROR)
                isNeedReconnect = false//账密阿错误不自动重连
            }else if (backMsg.toString().indexOf("Bad Password") > 0) {
                LogUtils.e(TAG, "密码错误")
                backMsg.delete(0, backMsg.length)
                nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.PASSWORDERROR)
                isNeedReconnect = false//账密阿错误不自动重连
            }else if (backMsg.toString().indexOf("Unauthorized") > 0) {
//                未授权
                backMsg.delete(0, backMsg.length)
                nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.ACCOUNTERROR)
                isNeedReconnect = false//账密阿错误不自动重连
            }else if (backMsg.toString().startsWith("SOURCETABLE 200 OK") ) {
                //获取站列表
                LogUtils.e(TAG, String(bytes))
                // backMsg is not cleared here, so later chunks extend the table until
                // parseMountPointData finds its end marker.
                isNeedReconnect = false//获取站列表时不去重连
                parseMountPointData(backMsg.toString())
            }
        }else{
            // In correction mode each chunk reports SUCCESS, sends a GGA and restarts the upload
            // task before the bytes are passed on.
            backMsg.delete(0, backMsg.length)
            threadUtils.stopThread()
            nTripCallBack?.onStateChange(NtrIpCallBack.NtrIpState.SUCCESS)
            nTripCallBack?.let {
                LogUtils.e(TAG,"发送GGA" + it.getGGA()+ "\r\n")
                netWorkClient.sendDataToNtrIp(getGGA(it.getGGA()))
            }
            startThread()
            nTripCallBack?.onDiffDataBack(bytes)
        }
    }

    /**
     *  解析挂载点列表
     */
    private fun parseMountPointData(msg : String) {
        // Waits for the end marker, so a table split over several chunks is parsed only once it is
        // complete.
        if (msg.indexOf("\r\nENDSOURCETABLE") > 0) {
            val lines = Regex("\\r?\\n").split(msg, 0)
            val mountPoints = ArrayList<String>()
            for (content in lines) {
                val fields = content.split(";")
                // Only stream ("STR") lines with at least four ";" fields are kept, and field 1 is
                // taken as the mount point name. Caster and network lines are dropped.
                if (fields.size > 3 && fields[0] == "STR") {
                    mountPoints.add(fields[1].trim())
                }
            }
            LogUtils.e(TAG, mountPoints.toString())
            // An empty list is not reported.
            if (mountPoints.size > 0 && !isMountPointBack) {
                isMountPointBack = true
                nTripCallBack?.onMountPointsBack(mountPoints)
            }
        }
    }
    private fun getGGA(gga : String) : String{
        // For example, with no bind station a sentence S is sent as S + "\r\n", and with one S
        // goes out unchanged.
        return if (mBindStation.isNotEmpty()){
            gga
        }else{
            gga + "\r\n"
        }
    }
}

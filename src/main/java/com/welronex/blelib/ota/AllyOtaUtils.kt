/*
 * Runs a firmware update over a BLE link managed by BleHelper. After the link is up, a pooled
 * thread keeps sending a backspace while replies are collected as text and checked against a small
 * step machine. When the device answers "C", the file goes to YModem on another pooled thread, and
 * from then on incoming bytes are routed to YModem instead of the text buffer. The step field is
 * shared by the polling loop, the reply parser, the YModem success handler and destroy, and only
 * takes the values -2, -1, 1 and 2. Every outcome reaches the caller through one optional callback
 * taking a state, a current count and a total.
 */
package com.welronex.blelib.ota

import android.app.Activity
import android.util.Log
import com.welronex.blelib.BleHelper
import com.welronex.blelib.connect.ConnectCallBack
import com.welronex.blelib.connect.ConnectCallBack.ConnectState
import com.welronex.blelib.modem.SendFileCallBack
import com.welronex.blelib.modem.YModem
import com.welronex.blelib.utils.CustomRunnable
import com.welronex.blelib.utils.ThreadUtils
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AllyOtaUtils {
    internal val Tag : String = this.javaClass.simpleName
    /**
     * Sent again each time the polling loop in enterYmodem passes a block of 21 passes with no
     * step change.
     */
    var enterCommand:String = "btboot\r\n"
    var getMenu:ByteArray = byteArrayOf(10)
    private val backspace : String = "\b"
    private val one :String = "1"
    internal val three :String = "3"
    private  val cachedThreadPool: ExecutorService by lazy {
        Executors.newCachedThreadPool()
    }

    /**
     * -2 means idle, -1 polling, 1 means the menu text was seen and "1" was sent, and 2 means the
     * file is being sent. enterYmodem moves 1 back to -1, and success or destroy resets the step
     * to -2.
     */
    internal var step : Int = -2
    private val getInfo:String = "SAVE LIST\r\n"
    internal var upDateFilePath = ""
    internal val threadUtils = ThreadUtils()

    /**
     * 记录数据集合
     */
    internal val bufferString: StringBuffer = StringBuffer()

    /**
     * With the counting in enterYmodem, the loop gives up on the fourth block of unanswered
     * passes, after about 88 passes of roughly 200 ms each.
     */
    private var retryCount = 3

    /**
     * Set by the connect methods so that the next Connected event starts update once. It is
     * cleared after that call.
     */
    internal var  isUpdateWithConnect = false

    //连接回调
    private val connectCallBack: ConnectCallBack by lazy {
        object : ConnectCallBack {
            override fun connectStateChanged(state: ConnectState, msg: String) {
                Log.e(Tag, state.name + "蓝牙链接状态改变2")
                if (state == ConnectState.Connected) {
                    if (isUpdateWithConnect) {
                        update(upDateFilePath)
                        isUpdateWithConnect = false
                    }
                    otaCallBack?.let {
                        it(OtaState.Connected,0,0)
                    }
                }else if (state == ConnectState.DisConnected){
                    otaCallBack?.let {
                        it(OtaState.ConnectError,0,0)
                    }
                }
            }
            override fun readValue(bytes: ByteArray, bleType: Int) {
                // While a transfer runs, raw bytes belong to YModem. Otherwise they are decoded as
                // GBK text and added to the buffer.
                if (isStartUpload){
                    yModem.setBytesData(bytes)
                }else{
                    try {
                        bufferString.append(String(bytes, Charset.forName("GBK")))
                        // Restarting the timer on every chunk means a reply split across several
                        // notifications is parsed once as a single string, after the delay of 5
                        // given to startThread.
                        threadUtils.stopThread()
                        threadUtils.startThread(5){
                            if (bufferString.isNotEmpty()){
                                val msg = bufferString.toString()
                                checkParam(msg)
                            }
                            // The buffer is cleared after each parse, whether or not checkParam
                            // matched anything.
                            bufferString.delete(0, bufferString.length)
                        }
                    }catch (e:Exception){
                    }
                }

            }

            override fun bleStateChanged(state: ConnectState, isNeedDeal: Boolean) {
            }
        }
    }

    /**
     * Takes the same instance lock as the step reset in enterYmodem, so a step of 2 set here is
     * never overwritten with -1. Example: with step 1, a buffered reply of exactly "C" sets step 2
     * and starts sending the file.
     */
    @Synchronized
    internal fun checkParam(msg: String){
        Log.e(Tag, msg)
        // Step -2 is accepted too, so menu text that arrives before update was called still moves
        // the step to 1.
        if ((step == -2 || step == -1) && msg.contains("Download Image To BLE Internal Flash")){
            step = 1
            BleHelper.getInstance().sendBleMsg(one)
        }else if ((step == -2|| step == -1|| step == 1) && msg == "C"){
            step = 2
            sendYmodem.setParameter(File(upDateFilePath))
            Log.e(Tag, "--------------------发送文件")
            cachedThreadPool.execute(sendYmodem)
        }
    }

    /**
     * Set on the first progress report and cleared on success or failure. It decides where
     * readValue sends incoming bytes.
     */
    var isStartUpload = false

    /**
     * Each handler does nothing when msg is null.
     */
    internal val yModem by lazy {
        YModem(object : SendFileCallBack {
            override fun failure(msg: String?) {
                msg?.let {
                    isStartUpload = false
                    otaCallBack?.let { it(OtaState.Cancel,0,0) }
                }
            }

            override fun progress(progress: Long, totalNum: Long, msg: String?) {
                msg?.let {
                    isStartUpload = true
                    // Example: 0 of 0 reports SendProgramStart, 512 of 2048 reports
                    // SendProgramProgress, and 2048 of 2048 reports SendProgramFinish.
                    if (progress == 0L && totalNum == 0L){
                        otaCallBack?.let { it(OtaState.SendProgramStart,progress, totalNum) }
                    }else if (progress==totalNum){
                        otaCallBack?.let { it(OtaState.SendProgramFinish,progress, totalNum)}
                    }else{
                        otaCallBack?.let { it(OtaState.SendProgramProgress,progress, totalNum)}
                    }
                }
            }

            override fun success(msg: String?) {
                msg?.let {
                    isStartUpload = false
                    // Sends "3" three times, 100 ms apart, on the thread that called success. Then
                    // step returns to -2 and UpdateFinish is reported.
                    BleHelper.getInstance().sendBleMsg(three)
                    Thread.sleep(100)
                    BleHelper.getInstance().sendBleMsg(three)
                    Thread.sleep(100)
                    BleHelper.getInstance().sendBleMsg(three)
                    step = -2
                    callBack(OtaState.UpdateFinish,0, 0)
                }
            }
        })
    }

    /**
     * 进入ymodem
     */
    private val enterYmodem = Runnable {
        // unansweredPasses counts polling passes since the last retry. failedAttempts counts how
        // many retry blocks have run.
        var unansweredPasses = 0
        var failedAttempts = 0
        try {
            // Runs while the step is -1 or 1; checkParam sets step to 2 on "C", or destroy sets it
            // to -2, and either ends the loop. Each pass forces a step of 1 back to -1, under the
            // lock checkParam takes, so a step 2 set meanwhile is kept.
            while (step == -1|| step == 1){
                synchronized(this@AllyOtaUtils) { if (step == 1) step = -1 }
                // A block ends on the 22nd pass: ModeError is reported and enterCommand is sent
                // again. Once failedAttempts exceeds retryCount, the update is cancelled and the
                // link is dropped.
                if (unansweredPasses > 20){
                    failedAttempts++
                    callBack(OtaState.ModeError,0, 0)
                    BleHelper.getInstance().sendBleMsg(enterCommand)
                    Thread.sleep(10)
                    if (failedAttempts>retryCount){
                        step = -2
                        callBack(OtaState.Cancel,0, 0)
                        BleHelper.getInstance().disConnect()
                        return@Runnable
                    }
                    unansweredPasses=0
                }else{
                    unansweredPasses++
                }
                BleHelper.getInstance().sendBleMsg(backspace)
                Thread.sleep(200)
            }
        }catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * 发送升级文件
     */
    private val sendYmodem  by lazy {
        // A single lazy instance is reused for every update. checkParam sets its parameter to the
        // current file just before each execute.
        object: CustomRunnable<File>(){
            override fun run() {
                getPareMeter()?.let {file->
                    if (file.exists()){
                        try {
                            // send runs on this pooled thread. Any exception it throws is reported
                            // as Cancel, and the routing flag is cleared.
                            yModem.send(
                                file
                            )
                        }catch (e:Exception){
                            e.printStackTrace()
                            isStartUpload = false
                            callBack(OtaState.Cancel,0, 0)
                        }
                    }else{
                        // Only an empty path is rejected earlier. Whether the file exists is
                        // checked here, when the device is ready to receive.
                        callBack(OtaState.FileNotExist,0, 0)
                    }
                }
            }
        }
    }

    /**
     * 升级状态
     */
    enum class OtaState{
        NotFind,NotInit,ModeError,Connecting, Connected, ConnectError,Error,NotSupport,FileNotExist,
        SendProgramStart,SendProgramProgress,SendProgramFinish,UpdateFinish,Cancel
    }

    /**
     * 设置升级文件路径
     */
    fun setUpDateFilePath(path: String) {
        upDateFilePath = path
    }

    /**
     * 设置升级回调
     */
    fun setUpdateCallBack(mOtaCallBack:((OtaState, Long, Long) -> Unit)?=null){
        // Replaces any callback set before, including with null.
        this.otaCallBack = mOtaCallBack
    }

    var otaCallBack:((OtaState, Long, Long) -> Unit)? = null

    /**
     * Does nothing when no callback is set.
     */
    fun callBack(state: OtaState, current:Long, total:Long) {
        this.otaCallBack?.invoke(state, current, total)
    }

    /**
     * 初始化
     *
     * @param act
     */
    fun init(act: Activity) {
        // The first call binds the helper to the activity. Later code in this class uses the form
        // without an argument.
        BleHelper.getInstance(act)
        BleHelper.getInstance().setConCallBack(connectCallBack)
    }

    /**
     * destory
     *
     */
    fun destroy() {
        // Setting step to -2 first makes the enterYmodem loop stop at its next check. The connect
        // callback is then detached, and after that the link and the helper are closed.
        step = -2
        BleHelper.getInstance().setConCallBack(null)
        BleHelper.getInstance().disConnect()
        BleHelper.close()
    }

    /**
     * 传入mac地址 自动链接
     *
     * @param address  mac地址
     * @param filePath 文件地址
     * @param bleType 蓝牙类型 默认是0
     * @param mOtaCallBack 升级回调
     */
    fun connectBleWithUpdate(
        address: String,
        filePath: String,
        bleType: Int  = 0,
        mOtaCallBack:((OtaState, Long, Long) -> Unit)?=null
    ) {
        // The stored callback is replaced only when a new one is given.
        mOtaCallBack?.let {
            this.otaCallBack = mOtaCallBack
        }
        if (filePath.isEmpty()){
            callBack(OtaState.FileNotExist,0, 0)
            return
        }
        // The flag and path must be stored before reconnecting, so the Connected event can start
        // the update.
        isUpdateWithConnect = true
        upDateFilePath = filePath
        try {
            // A true result reports Connecting and a false one NotFind. Any exception from the
            // helper reports NotInit.
            if (BleHelper.getInstance().reConnectByMac(address, bleType)) {
                callBack(OtaState.Connecting,0, 0)
            } else {
                callBack(OtaState.NotFind,0, 0)
            }
        }catch (e:Exception){
            callBack(OtaState.NotInit,0, 0)
        }
    }

    /**
     * 传入mac地址 自动链接
     *
     * @param address  mac地址
     * @param filePath 文件地址
     * @param mOtaCallBack 升级回调
     */
    fun connectBleWithUpdateWithType(
        address: String,
        filePath: String,
        mOtaCallBack:((OtaState, Long, Long) -> Unit)?=null
    ) {
        // Does the same as connectBleWithUpdate, but reConnectByMac is called without a type.
        mOtaCallBack?.let {
            this.otaCallBack = mOtaCallBack
        }
        if (filePath.isEmpty()){
            callBack(OtaState.FileNotExist,0, 0)
            return
        }
        isUpdateWithConnect = true
        upDateFilePath = filePath
        try {
            if (BleHelper.getInstance().reConnectByMac(address)) {
                callBack(OtaState.Connecting,0, 0)
            } else {
                callBack(OtaState.NotFind,0, 0)
            }
        }catch (e:Exception){
            callBack(OtaState.NotInit,0, 0)
        }
    }

    /**
     * ota更新升级
     * 使用该方法必须先连接成功
     */
    fun update(filePath: String, mOtaCallBack:((OtaState, Long, Long) -> Unit)?=null){
        mOtaCallBack?.let {
            this.otaCallBack = mOtaCallBack
        }
        if (filePath.isEmpty()){
            callBack(OtaState.FileNotExist,0, 0)
            return
        }
        upDateFilePath = filePath
        // The step must be -1 before the loop starts, because the loop only runs while the step is
        // -1 or 1.
        step = -1
        cachedThreadPool.execute(enterYmodem)
    }

    /**
     * 重新设置连接回调
     */
    fun setCallBack() {
        // Registers connectCallBack again after something else has replaced it on the shared
        // helper.
        BleHelper.getInstance().setConCallBack(connectCallBack)
    }

    /**
     * Returns false when the helper throws, for example before init has run.
     */
    val isConnected: Boolean get() = try {
        BleHelper.getInstance().isConnected()
    }catch (e:Exception){
        false
    }

}

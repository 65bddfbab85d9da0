/*
 * Wraps the CH583 Bluetooth and OTA manager singletons so an app can connect to a BLE device, read
 * a firmware file's erase address, run an update and tear it all down. init hands the application
 * context to both singletons, which every other method then uses. Each library callback is
 * forwarded to an optional Kotlin lambda, tagged with an OtaState value. The only state kept here
 * is macAddress: connectBle sets it on success and clears it on error, timeout or disconnect, so
 * destroy can disconnect the last device without being given an address.
 */
package com.welronex.blelib.ota

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import cn.wch.blelib.ch583.CH583BluetoothManager
import cn.wch.blelib.ch583.callback.ConnectStatus
import cn.wch.blelib.ch583.ota.CH583OTAManager
import cn.wch.blelib.ch583.ota.callback.IProgress
import cn.wch.blelib.ch583.ota.exception.CH583OTAException
import cn.wch.blelib.exception.BLELibException
import com.blankj.utilcode.util.Utils
import java.io.File

class OtaUtils {
    private val Tag = OtaUtils::class.java.simpleName
    private  var macAddress=""

    fun init(){
        CH583BluetoothManager.getInstance().init(Utils.getApp())
        CH583OTAManager.getInstance().init(Utils.getApp())
    }

    /**
     * 获取固件文件的擦除地址，缺少存储权限时先申请权限并返回 null
     */
    fun getEraseAddress(act:Activity,file:File):Int? {
        // Permissions are requested only when both read and write are missing; if either is
        // granted, the address is read. After a request the method returns null, so the caller
        // must call again once permission is granted.
        try {
            if (ActivityCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE), 0)
            }else{
                return CH583OTAManager.getInstance().getHexFileEraseAddr(file)
            }

        } catch (e: CH583OTAException) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * If currentImageInfo is null, nothing starts and the callback is never invoked. In the
     * forwarded callbacks, msg is an empty string except for errors, and current and total are
     * zero outside the progress states.
     */
    fun upDate(address:Int,target:File, callBack: ((current: Int,total: Int,msg:String?,state:OtaState)->Unit)? = null){
        CH583OTAManager.getInstance().currentImageInfo?.let {
            CH583OTAManager.getInstance().start(
                address,
                target,
                it,
                object : IProgress {
                    override fun onEraseStart() {
                        callBack?.invoke(0, 0, "", OtaState.EraseStart)
                    }

                    override fun onEraseFinish() {
                        callBack?.invoke(0, 0, "", OtaState.EraseFinish)
                    }

                    override fun onProgramStart() { //传输数据
                        callBack?.invoke(0, 0, "", OtaState.SendProgramStart)

                    }

                    override fun onProgramProgress(current: Int, total: Int) {

                        callBack?.invoke(current, total, "", OtaState.SendProgramProgress)
                    }

                    override fun onProgramFinish() {
                        // The finish event always reports 100 of 100, whatever total the progress
                        // events used.
                        callBack?.invoke(100, 100, "", OtaState.SendProgramFinish)

                    }

                    override fun onVerifyStart() { //验证数据
                        callBack?.invoke(0, 0, "", OtaState.VerifyStart)

                    }

                    override fun onVerifyProgress(current: Int, total: Int) {
                        callBack?.invoke(current, total, "", OtaState.VerifyProgress)
                    }

                    override fun onVerifyFinish() {
                        callBack?.invoke(0, 0, "", OtaState.VerifyFinish)
                    }

                    override fun onEnd() {
                        callBack?.invoke(0, 0, "", OtaState.UpdateFinish)
                    }

                    override fun onCancel() {
                        callBack?.invoke(0, 0, "", OtaState.Cancel)
                    }

                    override fun onError(message: String?) {
                        callBack?.invoke(0, 0, message, OtaState.Error)
                    }
                },
            )
        }
    }

    /**
     * The callback receives the requested address for errors and connecting, but the library's mac
     * for the other events.
     */
    fun connectBle(address:String, timeout:Long=15000,callBack: ((state:OtaState,address:String?,msg:String)->Unit)? = null){
        CH583OTAManager.getInstance().connect(address,timeout,object : ConnectStatus {
            override fun OnError(t: Throwable?) {
                macAddress=""
                t?.printStackTrace()
                callBack?.invoke(OtaState.ConnectError,address,"链接异常")
            }
            override fun OnConnecting() {
                callBack?.invoke(OtaState.Connecting,address,"正在链接")
            }
            // The requested address, not mac, is stored, so a later destroy or disconnect uses the
            // same string the caller passed.
            override fun OnConnectSuccess(mac: String?) {
                macAddress = address
                callBack?.invoke(OtaState.Connected,mac,"链接成功")
            }
            // An unsupported device leaves macAddress unchanged.
            override fun onInvalidDevice(mac: String?) {
                callBack?.invoke(OtaState.NotSupport,mac,"设备不可用"+mac)
            }
            override fun OnConnectTimeout(mac: String?) {
                macAddress=""
                callBack?.invoke(OtaState.ConnectError,mac,"链接超时"+mac)
            }
            override fun OnDisconnect(mac: String?, status: Int) {
                macAddress=""
                callBack?.invoke(OtaState.ConnectError,mac,"链接失败"+mac)
            }
        })
    }




    /**
     * Cancels any running OTA first, then disconnects the given address, or the remembered one
     * when address is empty.
     */
    fun destroy(address:String=""){
        cancel()
        if (address.isNotEmpty()) {
            disConnect(address);
        } else {
            disConnect()
        }
    }

    private fun cancel(){
        CH583OTAManager.getInstance().cancel()
    }
    /**
     * Does nothing when both the argument and macAddress are empty. A BLELibException is printed
     * and not rethrown.
     */
    private fun disConnect(address:String=""){
        try {
            if (address.isNotEmpty()) {
                CH583OTAManager.getInstance().disconnect(address, true)
            } else if (macAddress.isNotEmpty()) {
                CH583OTAManager.getInstance().disconnect(macAddress, true)
            }
        }catch (e:BLELibException){
            e.printStackTrace()
        }
    }

    fun isConnect(address:String):Boolean{
        return CH583OTAManager.getInstance().isConnected(address)
    }


    /**
     * ConnectError covers three cases: a connection error, a timeout and a disconnect.
     * UpdateFinish comes from onEnd, after VerifyFinish.
     */
    enum class OtaState{
        Connecting,Connected,ConnectError,
        Error,NotSupport,
        EraseStart,EraseFinish,
        SendProgramStart,SendProgramProgress,SendProgramFinish,
        VerifyStart,VerifyProgress,VerifyFinish,UpdateFinish,Cancel
    }
}

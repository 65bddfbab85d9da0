/*
 * Declares the listener a differential mode reports through: state changes and received correction
 * bytes, each tagged with the mode's type, plus a pull for the GGA sentence the mode needs to
 * send.
 */
package com.welronex.datadiffmode

interface DiffCallBack {

    //差分模式回调
    fun onStateChange(state: DiffState, msg: String, diffType: DiffType)

    //差分模式差分数据返回
    fun onDiffDataBack(dataArray: ByteArray, diffType: DiffType)

    //模式需要发送GGA，需要用户配置GGA数据源
    fun getGGA(): String

    enum class DiffType {
        CMCCSDK,
        CROS,
        QXSDK,
        STATION,
        RADIO,
        TCP,
        SIXENTS,
        CROSPLUS
    }

    /**
     * Outcomes passed to onStateChange, alongside a message string.
     */
    enum class DiffState {
        AUTHSUCCESS,
        AUTHFAILURE,
        RETRYTOMANYTIMES,
        ACCOUNTISEMPTY,
        STARTSUCCESS,
        STARTFAILURE,
        SUCCESS,
        NETWORKERROR,
        GGAERROR,
        REPEATLOGIN,
        FAILURE,
        DISCONNECT,
        EXPIRE,
        OTHERERROR,
        DEFAULT
    }
}

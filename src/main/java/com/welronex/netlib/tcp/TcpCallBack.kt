/*
 * Every member has a default body, so implementers override only what they need; TcpUtils reports
 * states here, hands received bytes to onDiffDataBack and sends what getGGA returns.
 */
package com.welronex.netlib.tcp

interface TcpCallBack {
    fun onStateChange(state: TcpState) {}

    fun onDiffDataBack(dataArray: ByteArray) {}

    fun getGGA(): String {
        return ""
    }

    enum class TcpState {
        STARTSUCCESS, //开始
        STARTFAILURE, //开始失败
        SUCCESS,      //收到差分数据
        NETWORKERROR, //连接网络出错
        GGAERROR,     //发送GGA数据出错
        REPEATLOGIN,  //账号密码错误/或者账号在别处登录了
        FAILURE,      //其他错误
        DISCONNTET    //断开连接
    }
}

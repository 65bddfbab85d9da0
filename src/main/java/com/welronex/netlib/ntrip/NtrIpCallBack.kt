/*
 * Declares the states and callbacks for an NTRIP session: differential data, state changes, GGA
 * data on request and the mount point list.
 */
package com.welronex.netlib.ntrip

/**
 * Every member except onMountPointsBack has a default body, so an implementer must supply only
 * that one.
 */
interface NtrIpCallBack {
    /**
     * Values delivered through onStateChange.
     */
    enum class NtrIpState {
        /* *
        * 账户错误
        * */
        ACCOUNTERROR,

        /* *
        * 密码错误
        * */
        PASSWORDERROR,

        /* *
        * 连接成功，开始接收数据
        * */
        STARTSUCCESS,

        /* *
        * 连接失败
        * */
        STARTFAILURE,

        /* *
        * 操作成功
        * */
        SUCCESS,

        /* *
        * 网络错误
        * */
        NETWORKERROR,

        /* *
        * GGA数据错误
        * */
        GGAERROR,

        /* *
        * 重复登入
        * */
        REPEATLOGIN,

        /* *
        * 失败
        * */
        FAILURE,

        /* *
        * 断开
        * */
        DISCONNTET,
    }

    /* *
    * 差分数据返回接口
    * */
    fun onDiffDataBack(dataArray: ByteArray) {
    }

    /* *
    * 差分状态返回接口
    * */
    fun onStateChange(state: NtrIpState) {}

    /* *
    * 获取GGA数据
    * @return 返回GGA数据
    * */
    fun getGGA(): String {
        return ""
    }

    /* *
    * 获取挂载点数据(SourceTable)
    * @param mountPointArray:挂载点的数据
    * */
    fun onMountPointsBack(mountPointArray: ArrayList<String>)
}

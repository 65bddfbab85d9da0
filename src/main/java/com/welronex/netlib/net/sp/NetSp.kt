/*
 * Stores uid and expireTime as strings in the "net_sp" preferences. Both read as empty until they
 * are set.
 */
package com.welronex.netlib.net.sp

import com.blankj.utilcode.util.SPUtils

/**
 * 网络模块的本地存储（用户 uid、流量到期时间）
 */
class NetSp {
    /**
     * The preferences are looked up again on each access.
     */
    private val sp: SPUtils get() = SPUtils.getInstance("net_sp")

    var uid: String
        get() = sp.getString("uid", "")
        set(value) = sp.put("uid", value)

    var expireTime: String
        get() = sp.getString("expireTime", "")
        set(value) = sp.put("expireTime", value)
}

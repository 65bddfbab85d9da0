package com.welronex.netlib.net.utils

import com.welronex.model.lslib.utils.DateUtils
import com.welronex.model.lslib.utils.NetUtils
import com.welronex.netlib.net.api.MobileService
import com.welronex.netlib.net.model.FarmInfo
import com.welronex.netlib.net.sp.NetSp

object CheckFlowUtils {
    enum class CheckType() {
        Pay,
        NotPay,
        Error
    }
    private val netSp: NetSp = NetSp()

    /**
     * The address whose answer shows the SIM's data plan still works, so no payment check is
     * needed; an app can point it elsewhere.
     */
    var checkAddress = "http://www.baidu.com"

    /**
     * 检查是否需要缴费
     */
    fun checkIsNeedPay(sn: String, function: ((CheckType, String) -> Unit)? = null, userInfo: ((FarmInfo) -> Unit)? = null) {
        // A reachable checkAddress means data still flows, so the result is NotPay without asking
        // the service.
        NetUtils.checkWsdlConnection(checkAddress) {
            if (!it) {
                MobileService.getInstance().getUserInfo(sn, { info ->
                    netSp.uid = info.uid
                    userInfo?.invoke(info)
                    isNeedPay(netSp.uid, function)
                }) {
                    // 错误码 1002 视为无需缴费
                    if (it.code == 1002) {
                        function?.invoke(CheckType.NotPay, "")
                    } else {
                        // On any other failure, fall back to the uid saved by an earlier
                        // successful lookup; without one, report Error.
                        if (netSp.uid.isNotEmpty()) {
                            isNeedPay(netSp.uid, function)
                        } else {
                            function?.invoke(CheckType.Error, "")
                        }
                    }
                }
            } else {
                function?.invoke(CheckType.NotPay, "")
            }
        }
    }

    fun isNeedPay(uid: String, function: ((CheckType, String) -> Unit)? = null) {
        MobileService.getInstance().getFlowData(uid, {
            // The expiry is stored before the verdict, so it is kept even when Pay is reported.
            netSp.expireTime = it.expiredAt
            // 根据过期时间确定是否需要缴费
            if (DateUtils.string2Millis(it.expiredAt + " 24:00:00", "yyyy-MM-dd HH:mm:ss") >= DateUtils.string2Millis(it.timeAt, "yyyy-MM-dd HH:mm:ss")) {
                function?.invoke(CheckType.NotPay, it.expiredAt)
            } else {
                function?.invoke(CheckType.Pay, it.expiredAt)
            }
        }) {
            function?.invoke(CheckType.Error, "")
        }
    }

}

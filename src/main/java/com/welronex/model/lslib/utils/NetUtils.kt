/*
 * Checks whether an HTTP address answers by opening a connection on an IO coroutine and reading
 * its status code. It then passes the result to the optional callback on the Main dispatcher.
 */
package com.welronex.model.lslib.utils

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NetUtils {

    /**
     * 检测地址链接情况
     * @param address String 链接地址
     * @param timeOut Int 超时时间
     * @param backResult Function1<Boolean, Unit>? 返回链接结果
     */
    fun checkWsdlConnection(address: String = "http://www.baidu.com", timeOut: Int = 3*1000, backResult: ((Boolean) -> Unit)? = null)
    {
        // Each call launches in a new scope that nothing cancels, so the function returns at once
        // and the result arrives only through backResult.
        CoroutineScope(Dispatchers.IO).launch {
            try
            {
                val url = URL(address)
                val con: HttpURLConnection = url.openConnection() as HttpURLConnection
                con.useCaches = false
                con.connectTimeout = timeOut
                con.readTimeout = timeOut
                // 200 reports true; any other status, like an exception, reports false.
                val isOk = HttpURLConnection.HTTP_OK == con.responseCode
                // The callback is posted to Main so that callers may update UI from it.
                CoroutineScope(Dispatchers.Main).launch {
                    backResult?.invoke(isOk)
                }
            }
            catch (e: Exception)
            {
                CoroutineScope(Dispatchers.Main).launch {
                    backResult?.invoke(false)
                }
            }
        }
    }
}

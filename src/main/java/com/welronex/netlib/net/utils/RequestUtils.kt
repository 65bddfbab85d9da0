/*
 * Builds request parameters from username and password entries plus the payload, which AesUtils
 * encrypts with PKCS5 padding and stores under "para".
 */
package com.welronex.netlib.net.utils

import com.welronex.model.lslib.log.LogWrapper

object RequestUtils {
    private val Tag = RequestUtils::class.java.simpleName

    fun getRequestParam(data: String): HashMap<String, String>? {
        val param = HashMap<String, String>()
        param["username"] = "demo_user"
        param["password"] = "PASSWORD_PLACEHOLDER"
        val dst = AesUtils.encrypt(data, AesUtils.PCKType.PKCS5)
        // A null ciphertext is logged and the whole map is discarded, so callers must check for a
        // null result.
        if (dst == null) {
            LogWrapper.e(Tag, "para is null")
            return null
        }
        param["para"] = dst
        return param
    }
}

/*
 * Same msg and code wrapper as BaseBean but with a smaller code set: only 200 means success, and a
 * null code fails every check.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

open class BaseBeanOne(
    @SerializedName("msg")
    var msg: String? = null,
    @SerializedName("code")
    var code: Int? = null
) {
    fun isSuccess(): Boolean = code == ErrorCode.SUCCESS.code

    /**
     * 404 数据不存在
     */
    fun isNotFound(): Boolean = code == ErrorCode.NOT_FOUND.code

    enum class ErrorCode(val code: Int) {
        SUCCESS(200),
        NOT_FOUND(404)
    }
}

/*
 * Response base whose nullable msg and code come from lowercase JSON keys; each check compares
 * code to an enum value, so a null code matches none.
 */
package com.welronex.netlib.net.model

import com.google.gson.annotations.SerializedName

open class BaseBean(
    @SerializedName("msg")
    var msg: String? = null,
    @SerializedName("code")
    var code: Int? = null
) {
    /**
     * Both 1000 and 200 count as success.
     */
    fun isSuccess(): Boolean = code == ErrorCode.SUCCESS.code || code == ErrorCode.SUCCESS2.code

    /**
     * 404 数据不存在
     */
    fun isNotFound(): Boolean = code == ErrorCode.NOT_FOUND.code

    /**
     * Checks 1002, which is distinct from the 404 that isNotFound checks.
     */
    fun isNotExist(): Boolean = code == ErrorCode.NOT_EXIST.code

    /**
     * 1000 数据操作成功
     * 1001 接口参数错误
     * 1002 数据不存在
     * 1003 服务器繁忙
     * 404: 数据不存在
     */
    enum class ErrorCode(val code: Int) {
        SUCCESS(1000),
        PARAM_ERROR(1001),
        NOT_EXIST(1002),
        SERVER_BUSY(1003),
        NOT_FOUND(404),
        SUCCESS2(200)
    }
}

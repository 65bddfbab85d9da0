/*
 * Maps any Throwable from a request into an ApiException with one of the companion codes and a
 * user-facing message. handle prints the stack trace first, then dispatches by type. Server errors
 * keep their own code and message, and parse failures become CODE_PARSE. Connection and socket
 * failures go to handleConnectException, and Retrofit HTTP errors go to handleHttpException by
 * status. Everything else gets a fixed code. Each branch helper is open, so a subclass can change
 * one mapping while keeping this dispatch.
 */
package com.welronex.netlib.net.exception

import com.welronex.netlib.net.exception.ApiException.Companion.CODE_AUTH_FAILURE
import com.welronex.netlib.net.exception.ApiException.Companion.CODE_HTTP
import com.welronex.netlib.net.exception.ApiException.Companion.CODE_NETWORK
import com.welronex.netlib.net.exception.ApiException.Companion.CODE_NOT_FOUND
import com.welronex.netlib.net.exception.ApiException.Companion.CODE_PARSE
import com.welronex.netlib.net.exception.ApiException.Companion.CODE_UNKNOWN
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException

/**
 * @description 异常处理中心
 */
open class ExceptionHandle {
    open fun handle(t: Throwable): ApiException {
        t.printStackTrace()
        return when (t) {
            is ServerException -> handleServerException(t)
            is JsonParseException, is JSONException, is ParseException -> {
                ApiException(CODE_PARSE, "服务器数据异常")
            }
            is ConnectException, is SocketTimeoutException, is SocketException -> {
                handleConnectException(t)
            }
            is HttpException -> {
                handleHttpException(t)
            }
            is UnknownHostException -> ApiException(CODE_HTTP, "网络请求超时")
            else -> ApiException(CODE_UNKNOWN, "网络请求超时")
        }
    }

    open fun handleServerException(e: ServerException): ApiException {
        return ApiException(e.code, e.msg)
    }

    open fun handleHttpException(e: HttpException): ApiException {
        return when (e.code()) {
            // For example, status 401 yields CODE_AUTH_FAILURE, while 405 and any unlisted status
            // produce the same CODE_HTTP result.
            401 -> ApiException(CODE_AUTH_FAILURE, "授权失败")
            404 -> ApiException(CODE_NOT_FOUND, "服务不可用")
            405 -> ApiException(CODE_HTTP, "网络请求超时")
            else -> ApiException(CODE_HTTP, "网络请求超时")
        }
    }

    /**
     * The argument is ignored, so every connect, timeout or socket failure gets the identical code
     * and message.
     */
    open fun handleConnectException(e:Exception): ApiException {
        return ApiException(CODE_NETWORK, "网络连接超时")
    }

}

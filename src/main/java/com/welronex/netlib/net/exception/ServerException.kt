package com.welronex.netlib.net.exception

/**
 * @description 服务器返回的业务错误（code / msg 原样交给 ExceptionHandle）
 */
class ServerException(val code: Int, val msg: String) : Exception(msg)

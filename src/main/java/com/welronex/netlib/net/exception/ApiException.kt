/*
 * Defines an exception carrying a numeric code and a message, plus the negative code constants
 * that handlers assign. Helpers pull a message or a code out of any Throwable. The superclass
 * message joins both, so code 5 with msg "x" gives "code is 5,msg:x".
 */
package com.welronex.netlib.net.exception

/**
 * @description 错误异常
 */
class ApiException(val code: Int = CODE_UNKNOWN, val msg: String = "unknown error") : Exception("code is $code,msg:$msg") {
    companion object {
        const val CODE_PARSE = -10000
        const val CODE_NETWORK = -10001
        const val CODE_HTTP = -10002
        const val CODE_NOT_FOUND = -10003
        const val CODE_AUTH_FAILURE = -10004
        const val CODE_UNKNOWN = 0

        /**
         * An ApiException yields its msg. Any other throwable yields its own message, or default
         * when that message is null.
         */
        fun throwable2String(t: Throwable, default: String = ""): String {
            val exception = t as? ApiException
            return if (exception == null) {
                t.message ?: default
            } else {
                exception.msg
            }
        }

        /**
         * Non-ApiException throwables always yield default, CODE_UNKNOWN unless given.
         */
        fun throwable2Code(t: Throwable, default: Int = CODE_UNKNOWN): Int {
            val exception = t as? ApiException
            return exception?.code ?: default
        }
    }
}

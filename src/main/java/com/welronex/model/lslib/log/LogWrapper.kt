/*
 * Gates blankj LogUtils output behind two flags, DEBUG and OPEN, and logs whenever either is true.
 * The error and all methods split long messages into chunks, so each line stays within a length
 * that depends on the tag.
 */
package com.welronex.model.lslib.log

import android.util.Log
import com.blankj.utilcode.util.LogUtils

object LogWrapper {
    private var DEBUG: Boolean = false
    /**
     * Defaults to true, so output stays on until openLog(false) is called while DEBUG is still
     * false.
     */
    private var OPEN: Boolean = true

    fun setDebugMode(debug: Boolean) {
        DEBUG = debug
    }

    fun openLog(open: Boolean) {
        OPEN = open
    }

    fun isOpenLog(): Boolean {
        return DEBUG || OPEN
    }

    fun i(tag: String, msg: String) {
        if (DEBUG || OPEN) {
            LogUtils.i(tag, msg)
        }
    }

    fun d(tag: String, msg: String) {
        if (DEBUG || OPEN) {
            LogUtils.d(tag, msg)
        }
    }


    fun e(tag: String, msg: String) {
        if (DEBUG || OPEN) {
            LogUtils.e(tag, msg)
        }
    }

    fun w(tag: String, msg: String) {
        if (DEBUG || OPEN) {
            LogUtils.w(tag, msg)
        }
    }

    fun v(tag: String, msg: String) {
        if (DEBUG || OPEN) {
            LogUtils.v(tag, msg)
        }
    }

    /**
     * 解决打印长度限制的问题
     */
    fun error(tag: String, msg: String) {
        var msg = msg
        if (DEBUG || OPEN) {
            // A 5-character tag gives 1996-character chunks, so a 4000-character message prints as
            // 1996, 1996, then 8.
            val segmentSize = 2001 - tag.length
            while (msg.length > segmentSize) {
                val logContent = msg.substring(0, segmentSize)
                msg = msg.substring(segmentSize)
                LogUtils.e(tag, logContent)
            }
            LogUtils.e(tag, msg)
        }
    }

    /**
     * Ignores both flags and writes through android.util.Log at info level, using the same
     * chunking as error.
     */
    fun all(tag: String, msg: String) {
        var msg = msg
        val segmentSize = 2001 - tag.length
        while (msg.length > segmentSize) {
            val logContent = msg.substring(0, segmentSize)
            msg = msg.substring(segmentSize)
            Log.i(tag, logContent)
        }
        Log.i(tag, msg)
    }
}

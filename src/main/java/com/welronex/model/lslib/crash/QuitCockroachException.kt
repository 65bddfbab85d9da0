package com.welronex.model.lslib.crash

/**
 * 退出Cockroach时抛出的异常
 */
class QuitCockroachException(message: String) : RuntimeException(message)

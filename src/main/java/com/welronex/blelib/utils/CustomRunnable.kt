/*
 * Runnable base holding one value, stored by setParameter and read back through getPareMeter.
 */
package com.welronex.blelib.utils

abstract class CustomRunnable<T> : Runnable {

    private var parameters: T? = null

    fun setParameter(parameter: T) {
        parameters = parameter
    }

    fun getPareMeter(): T? {
        return parameters
    }

}

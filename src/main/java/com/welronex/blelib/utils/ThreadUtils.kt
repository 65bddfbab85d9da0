/*
 * Runs a callback on its own thread after a delay, one thread at a time, until stopThread
 * interrupts it and releases the slot.
 */
package com.welronex.blelib.utils

class ThreadUtils {
    private var currentThread: Thread? = null

    fun startThread(sleepTime: Long = 4000, callBack: () -> Unit) {
        // A finished thread still blocks new starts until stopThread runs.
        if (currentThread != null) return
        currentThread = Thread {
            try {
                Thread.sleep(sleepTime)
                callBack()
            }catch (e:InterruptedException) {
            }
        }
        currentThread?.start()
    }

    fun stopThread() {
        if (currentThread?.isAlive == true) {
            currentThread?.interrupt()
        }
        currentThread = null
    }

}

/*
 * Runs a callback once on a background thread after a delay, 4000 ms by default. stopThread
 * interrupts the pending sleep, so the callback is skipped.
 */
package com.welronex.netlib.utils

class ThreadUtils {
    var currentThread: Thread? = null

    fun startThread(sleepTime: Long = 4 * 1000L, callBack: () -> Unit) {
        // currentThread stays set after the callback has run, so later starts are ignored until
        // stopThread clears it.
        if (currentThread == null) {
            //获取后台线程
            currentThread = Thread {
                try {
                    //线程沉睡
                    Thread.sleep(sleepTime)
                    //沉睡之后调用回调（在子线程）
                    callBack()
                } catch (e: InterruptedException) {
                    //被stopThread中断时直接结束
                }
            }
            currentThread?.start()//开始线程
        }
    }

    fun stopThread() {
        if (null != currentThread && currentThread!!.isAlive) {
            currentThread!!.interrupt()
        }
        currentThread = null
    }
}

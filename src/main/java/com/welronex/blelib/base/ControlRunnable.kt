/*
 * Queues outgoing Bluetooth messages as SendRunnable jobs and runs them one at a time on a private
 * single-thread executor, so packets from different messages do not interleave. Each putMessage
 * call wraps the bytes in a job set up for a classic or LE link, stores it in runnableList under a
 * rolling key and dispatches it. The job reports Start and Finish back through runnableState,
 * which tracks the running job, sums the bytes sent and drops the backlog after a slow job.
 * senNextMsg lets outside code release the running job's wait for its next packet, and destroy
 * closes the executor.
 */
package com.welronex.blelib.base

import android.util.SparseArray
import androidx.core.util.forEach
import com.welronex.blelib.BleHelper
import com.welronex.blelib.connect.BaseConnect
import com.welronex.blelib.connect.Ble20Connect
import com.welronex.blelib.connect.Ble40Connect
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

class ControlRunnable {
    private var Tag = javaClass.simpleName



    /**
     * Only one thread backs this dispatcher, so jobs run strictly in the order they were
     * dispatched, one after another.
     */
    private val coroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Set when a job reports Start; senNextMsg acts on it.
     */
    private var currentRunnable: SendRunnable? = null
    /**
     * Holds every queued or running job under the key it reports back; an entry is removed when
     * its job reports Finish.
     */
    private val runnableList = SparseArray<SendRunnable>()

    /**
     * Next key to hand out; it goes back to 0 once it passes 10000, so keys stay within 0..10000.
     */
    private var index = 0

    /**
     * Set once, when the first message is accepted.
     */
    private var time: Long = 0
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Running total of message bytes from finished jobs that were not stopped early.
     */
    private var length = 0

    /**
     * Sets the running job's canSend flag, so it can send its next packet without waiting for its
     * timer.
     */
    fun senNextMsg() {
        currentRunnable?.doNestSend()
    }


    /**
     * The string is turned into bytes with toByteArray and then handled exactly like the ByteArray
     * overload.
     */
    fun putMessage(
        msg: String,
        connect: BaseConnect,
        isNeedSpecialCommand: Boolean
    ) {
        synchronized(this) {
            // A message for a link that is not connected is dropped without creating a job.
            if (!connect.isConnect()) {
                return
            }
            if (index > 10000) {
                index = 0
            }
            if (time == 0L) {
                time = System.currentTimeMillis()
            }
            // Type and MTU are set before setBleMsg because the packet split reads them; any other
            // connect type keeps the job's defaults of LE and 20 bytes.
            val sendRunnable = SendRunnable().apply {
                if (connect is Ble20Connect) {
                    setBleType(BleHelper.BleType.CLASSIC)
                } else if (connect is Ble40Connect) {
                    setBleType(BleHelper.BleType.LE)
                    setMtuValue(connect.mtuValue)
                }
                setIsNeedSpecialCommand(isNeedSpecialCommand)
                setBleMsg(msg.toByteArray())
                setConnect(connect)
                // Inside apply the left-hand index is the job's own field, so the job gets the
                // same key it is stored under.
                index = this@ControlRunnable.index
                setIsFinish(runnableState)
            }
            runnableList.put(index, sendRunnable)
            index++
            coroutineDispatcher.dispatch(Dispatchers.IO, sendRunnable)
        }
    }


    fun putMessage(
        msg: ByteArray,
        connect: BaseConnect,
        isNeedSpecialCommand: Boolean
    ) {
        synchronized(this) {
            if (!connect.isConnect()) {
                return
            }
            if (index > 10000) {
                index = 0
            }
            if (time == 0L) {
                time = System.currentTimeMillis()
            }
            val sendRunnable = SendRunnable().apply {
                if (connect is Ble20Connect) {
                    setBleType(BleHelper.BleType.CLASSIC)
                } else if (connect is Ble40Connect) {
                    setBleType(BleHelper.BleType.LE)
                    setMtuValue(connect.mtuValue)
                }
                setIsNeedSpecialCommand(isNeedSpecialCommand)
                setBleMsg(msg)
                setConnect(connect)
                index = this@ControlRunnable.index
                setIsFinish(runnableState)
            }
            runnableList.put(index, sendRunnable)
            index++
            coroutineDispatcher.dispatch(Dispatchers.IO, sendRunnable)
        }

    }

    /**
     * Runs on the executor thread, under the lock putMessage takes, so runnableList is never changed
     * from two threads at once. When a job took more than 1500 ms, every queued job but the newest
     * is stopped, dropping the backlog.
     */
    private val runnableState: (Int, SendRunnable.RunnableState) -> Unit =
        { index, state ->
            synchronized(this@ControlRunnable) {
                if (state == SendRunnable.RunnableState.Finish) {
                    // sendTime is read before the entry is removed; it is the job's run time in
                    // milliseconds.
                    val msgTime = runnableList.get(index).sendTime
                    // A job stopped by stopRunnable has isStart false, so its bytes are not
                    // counted.
                    if (runnableList.get(index).isStart) {
                        length += runnableList.get(index).length
                    }
                    runnableList.remove(index)
                    if (msgTime > 1500) {
                        stopAllRunnableWithOutLast()
                    }
                } else if (state == SendRunnable.RunnableState.Start) {
                    currentRunnable = runnableList[index]
                }
            }
        }

    fun destroy() {
        coroutineDispatcher.close()
    }

    /**
     * SparseArray iterates in ascending key order, so counting the visits stops every job except
     * the one with the highest key. Stopping only clears isStart, so a job that has not run yet
     * reports Start and Finish at once.
     */
    private fun stopAllRunnableWithOutLast() {
        var i = 0
        runnableList.forEach { _, v ->
            i++
            if (i != runnableList.size()) {
                v.stopRunnable()
            }
        }
    }
}

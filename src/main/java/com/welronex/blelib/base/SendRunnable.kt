/*
 * Sends one message over a BaseConnect as a sequence of packets, paced by a canSend flag.
 * setBleMsg splits an LE message into MTU-sized packets, while a classic message stays one packet.
 * run walks that queue and sends a packet only when canSend is set and the device is not busy.
 * After a successful LE send, a ThreadUtils timer sets canSend again after outTime, or doNestSend
 * sets it sooner. Failed sends go to dealWithFailure, and stopRunnable or more than ten failures
 * end the loop early.
 */
package com.welronex.blelib.base

import android.util.Log
import com.welronex.blelib.BleHelper
import com.welronex.blelib.connect.BaseConnect
import com.welronex.blelib.utils.ThreadUtils
import com.welronex.parse.utils.HexUtil
import java.util.LinkedList
import java.util.Queue

class SendRunnable : Runnable {
    private var Tag = javaClass.simpleName

    private var threadUtils = ThreadUtils()
    /**
     * Delay passed to threadUtils.startThread before canSend is set again; its unit is whatever
     * ThreadUtils uses.
     */
    private var outTime: Long = 10
    /**
     * Key in the owner's list, passed back with every state callback.
     */
    var index: Int = -1

    private var bleType: BleHelper.BleType = BleHelper.BleType.LE
    /**
     * The send loop runs only while this is true. It is also read by the owner at Finish to decide
     * whether length counts.
     */
    var isStart = true

    /**
     * Volatile because the timer and doNestSend write it from other threads while run keeps
     * polling it.
     */
    @Volatile
    private var canSend: Boolean = true
    /**
     * Milliseconds from the start of run to the end of the loop, set before Finish is reported so
     * the callback can read it.
     */
    var sendTime: Long =0
        private set

    private var isNeedSpecialCommand=false

    /**
     * Counts failed sends over the whole run, including retries, and is reset at run start; more
     * than 10 stops the job.
     */
    private var errorTime = 0L
    private var indexSize = 0L

    private var sendMsg: Queue<ByteArray> = LinkedList()
    private var startTime: Long = 0

    var length = 0

    private var stateCallBack: ((Int, RunnableState) -> Unit)? = null

    fun setBleType(bleType: BleHelper.BleType) {
        this.bleType = bleType
    }

    fun setIsNeedSpecialCommand(isSpecial: Boolean) {
        isNeedSpecialCommand = isSpecial
    }

    fun setIsFinish(stateCallBack: (Int, RunnableState) -> Unit) {
        this.stateCallBack = stateCallBack
    }


    override fun run() {
        synchronized(this) {
            startTime = System.currentTimeMillis()
            errorTime = 0
            stateCallBack?.invoke(index, RunnableState.Start)
            Log.e(Tag, "总条数" + sendMsg.size)
            val iterator = sendMsg.iterator()
            // 等待 canSend 与设备空闲后才取下一包
            while (iterator.hasNext() && isStart) {
                // While canSend is false the loop just spins.
                if (canSend) {
                    val baseConnect = connect
                    // The packet is not taken until the device is free, so a busy device delays it
                    // rather than skipping it.
                    if (baseConnect == null || baseConnect.isDeviceBusy()) {
                        continue
                    }
                    // Cleared before sending, so the loop waits until the timer, doNestSend or
                    // failure handling sets it again.
                    canSend = false
                    val msg = iterator.next()
                    indexSize++
                    senBleMsg(msg)
                }
            }
            sendTime=System.currentTimeMillis()-startTime
            // Cancels any pending timer before Finish is reported.
            threadUtils.stopThread()
            stateCallBack?.invoke(index, RunnableState.Finish)
        }
    }

    /**
     * Always returns true. Only LE results are acted on; on a classic link canSend stays false
     * after the single packet.
     */
    private fun senBleMsg(msg: ByteArray): Boolean {
        val isSent = connect?.sendBleMsg(msg, false)
        Log.e(
            Tag,
            "${
                HexUtil.encodeHexStr(
                    msg,
                    true
                )
            }+++++++" + msg.size
        )
        isSent?.let {
            if (bleType == BleHelper.BleType.LE) {
                if (it) {
                    // The old timer is stopped before a new one starts, so at most one is pending.
                    threadUtils.stopThread()
                    threadUtils.startThread(
                        outTime,
                    ) {
                        canSend = true
                    }
                } else {
                    errorTime++
                    dealWithFailure(msg)
                    if (errorTime > 10) {
                        isStart = false
                    }
                }
            }
        }
        return true
    }

    enum class RunnableState {
        Start, Finish, Error
    }


    /**
     * Must be called after setBleType and setMtuValue, since the split reads both.
     */
    fun setBleMsg(byteArray: ByteArray) {
        this.length = byteArray.size
        if (bleType == BleHelper.BleType.LE) {
            sendMsg.clear()
            sendMsg = splitBytesToMtuByte(byteArray)
        } else {
            sendMsg.clear()
            sendMsg.offer(byteArray)
        }
    }

    private var connect: BaseConnect? = null
    private var mtuValue: Int = 20

    fun setConnect(connect: BaseConnect) {
        this.connect = connect
    }

    fun setMtuValue(mtu: Int) {
        mtuValue = mtu
    }

    /**
     * Example: 45 bytes with mtuValue 20 give packets of 20, 20 and 5 bytes. A null array gives an
     * empty queue, and an empty array gives one empty packet because the do-while body runs once.
     */
    private fun splitBytesToMtuByte(data: ByteArray?): Queue<ByteArray> {
        val total: Queue<ByteArray> = LinkedList()
        var index = 0
        if (data != null) {
            do {
                val temp = ByteArray(data.size - index)
                System.arraycopy(data, index, temp, 0, data.size - index)
                val size = temp.size
                val packet: ByteArray
                if (size <= mtuValue) {
                    //不需要拆包，剩余数据就是一个单独的包
                    packet = ByteArray(size)
                    System.arraycopy(temp, 0, packet, 0, size)
                    index += size
                } else {
                    //需要拆包
                    packet = ByteArray(mtuValue)
                    System.arraycopy(
                        data,
                        index,
                        packet,
                        0,
                        mtuValue
                    )
                    index += mtuValue
                }
                total.offer(packet)
            } while (index < data.size)
        }
        return total

    }

    private var isDealWithError: Boolean = false

    private fun dealWithFailure(msg: ByteArray) {
        connect?.let { baseConnect ->
            isDealWithError = false
            // 重发失败的包，直到 canSend 被重新置为 true
            while (!canSend) {
                // isDealWithError allows one resend per call; further attempts go through the
                // recursive call.
                if (!baseConnect.isDeviceBusy() && !isDealWithError) {
                    isDealWithError = true
                    val isSent = connect?.sendBleMsg(msg, false)
                    if (isSent == null) {
                        continue
                    }
                    if (bleType == BleHelper.BleType.LE) {
                        if (isSent) {
                            threadUtils.stopThread()

                            threadUtils.startThread(
                                outTime,
                            ) {
                                canSend = true
                            }

                        } else {
                            errorTime++
                            if (errorTime > 10) {
                                isStart = false
                                canSend = true
                            }
                            dealWithFailure(msg)
                        }
                    }
                }
            }
            // Cancels a timer still pending when the wait ended some other way.
            threadUtils.stopThread()
        }
    }

    fun doNestSend() {
        this.canSend = true
    }

    /**
     * Does not interrupt a packet in flight; run checks isStart only before taking the next
     * packet.
     */
    fun stopRunnable() {
        isStart = false
    }
}

/*
 * Splits a stream of GPS receiver bytes, which may arrive glued together or cut into pieces, into
 * packets handed to a callback. splitGpsData appends each chunk to a shared buffer. While at least
 * six bytes remain, it asks checkStart whether a known header sits at the front; bytes without one
 * go to a side buffer that is flushed in batches. When a header is found, checkEnd locates the
 * end, and getLength supplies a fixed length for one header when no end is seen. Unfinished tails
 * stay buffered for the next call.
 */
package com.welronex.parse.utils

import com.welronex.parse.utils.SysConvert.getInt

/**
 *GPS 数据分割处理
 *
 *粘包/分包数据按开头、结尾标志拆分后回调给上层
 *没有找到开头标志的数据先累计，超过设置值时一次性回调给上层
 */

class SplitUtils {

    /**
     * Loop flag for splitGpsData's scan; it is cleared when no end is found or fewer than six
     * bytes remain, so it is false again when each call returns.
     */
    private var isSplit: Boolean = false

    /**
     * Bytes received but not yet handed on; packets are always cut from the front.
     */
    private val dataList = ArrayList<Byte>()
    /**
     * Bytes dropped from the front of dataList because no header started there; they are emitted
     * with flag true once a header is met or the count passes maxValue, and otherwise survive
     * between calls.
     */
    private val tempList = ArrayList<Byte>()

    /**
     * The flush triggers when tempList holds more than this, that is at 301 bytes.
     */
    private var maxValue = 300

    /**
     * 外部调用粘包/分包接收数据
     */
    fun splitGpsData(byteArray: ByteArray, callBack: ((ByteArray,Boolean) -> Unit)? = null) {
        // Both lists and isSplit are shared state, so calls on one instance run one after another
        // under this lock.
        synchronized(this) {
            dataList.addAll(byteArray.toTypedArray())
            // isSplit is false between calls, so every call restarts the scan once the buffer
            // holds the six bytes that the longest header check (Battery) reads.
            if (!isSplit) {
                if (dataList.size >= 6) {
                    isSplit = true
                }

                while (isSplit) {
                    //先检测3个字节
                    val startIndex = checkStart()
                    // Zero means no header at bytes 0..2, so one byte moves to tempList per pass;
                    // with 5 stray bytes before a $GP sentence, five passes move them and the
                    // sixth finds the header.
                    if (startIndex == 0) {
                        tempList.add(dataList.first())
                        //默认超过设置值 一次性给出上层
                        if (tempList.size > maxValue) {
                            callBack?.invoke(tempList.toByteArray(),true)
                            tempList.clear()
                        }
                        dataList.removeFirst()
                    } else {
                        if (tempList.isNotEmpty()) {
                            callBack?.invoke(tempList.toByteArray(),true)
                            tempList.clear()
                        }
                        val endIndex = checkEnd()
                        //有结尾标志
                        if (endIndex >= 0) {
                            // endIndex is inclusive, so endIndex + 1 bytes are taken; 46 gives a
                            // 47-byte packet.
                            val sendArray = ByteArray(endIndex + 1) { 0x00 }
                            repeat(endIndex + 1) {
                                sendArray[it] = dataList.first()
                                dataList.removeFirst()
                            }
                            // The flag is true for $ and # headers, which checkStart reports as 1,
                            // and false for the negative-coded headers.
                            callBack?.invoke(sendArray,startIndex > 0)
                        } else {
                            // No end yet: the loop stops after this pass, and the header bytes
                            // stay in dataList so the next call rescans them with more data.
                            isSplit = false
                            //检查会否有长度的数据
                            val length = getLength()
                            if (length >= 0 && dataList.size >= length) {
                                //返回长度的数据
                                val sendArray = ByteArray(length) { 0x00 }
                                repeat(length) {
                                    sendArray[it] = dataList.first()
                                    dataList.removeFirst()
                                }
                                callBack?.invoke(sendArray,startIndex > 0)
                            }
                        }
                    }
                    // A header can only be judged on six bytes, so the scan stops and keeps the
                    // tail for the next call.
                    if (dataList.size < 6) {
                        isSplit = false
                    }
                }

            }
        }
    }

    /**
     * 检查开头标志
     * 可以从任何下标位置开始
     * 返回值大于0 有开头标志
     * 返回值等于0 无开头标志
     * 返回值小于0 有开头标志
     */
    private fun checkStart(index: Int = 2): Int {
        // Fewer than three bytes give 0. The default index 2 tests bytes 0..2, while checkEnd
        // passes larger indexes to test bytes index-2..index.
        if (dataList.size >= 3) {
            //开头为$   $GP $GN $GB $GL $GA $BD
            if (dataList[index - 2].getInt() == 0x24) {
                //开头为$G
                if (dataList[index - 1].getInt() == 0x47) {
                    //开头为$GP  $GN  $GB  $GL  $GA
                    when (dataList[index].getInt()) {
                        0x50, 0x4E, 0x42, 0x4C, 0x41 -> {
                            return 1
                        }
                    }
                }
                //开头为$BD
                if (dataList[index - 1].getInt() == 0x42) {
                    if (dataList[index].getInt() == 0x44) {
                        return 1
                    }
                }
                // A leading $ with any other two bytes counts as no header, without trying the
                // later patterns.
                return 0
            }
            //开头为#  #BE #RE #HE
            if (dataList[index - 2].getInt() == 0x23) {
                //开头为#B
                if (dataList[index - 1].getInt() == 0x42) {
                    if (dataList[index].getInt() == 0x45) {
                        return 1

                    }
                }
                //开头为#R
                if (dataList[index - 1].getInt() == 0x52) {
                    if (dataList[index].getInt() == 0x45) {
                        return 1
                    }
                }
                //开头为#H
                if (dataList[index - 1].getInt() == 0x48) {
                    if (dataList[index].getInt() == 0x45) {
                        return 1
                    }
                }
                return 0
            }
            //Atcom开头  All
            if (dataList[index - 2].getInt() == 0x41) {
                if (dataList[index - 1].getInt() == 0x6C ) {
                    if (dataList[index].getInt() == 0x6C) {
                        // Each non-text header gets its own negative code, which checkEnd and
                        // getLength use to choose a rule.
                        return -1
                    }
                }
            }
            //BD970 emlid开头
            if (dataList[index - 2].getInt() == 0xAA) {
                if (dataList[index - 1].getInt() == 0x44) {
                    if (dataList[index].getInt() == 0x12) {
                        return -2
                    }
                }
            }
            if (dataList[index - 2].getInt() == 0xAA) {
                if (dataList[index - 1].getInt() == 0x44) {
                    if (dataList[index].getInt() == 0xB5) {
                        return -3
                    }
                }
            }

            if (dataList.size>=6){
                // Vector 开头
                if (dataList[index - 2].getInt() == 0x05) {
                    // These bounds checks matter when checkEnd calls with an index near the
                    // buffer's end.
                    if (index + 2 < dataList.size) {
                        if (dataList[index + 2].getInt() == 0x0D) {
                            if (index + 3 < dataList.size) {
                                if (dataList[index + 3].getInt() == 0x0A) {
                                    return -1
                                }
                            }
                        }
                    }
                }
            }


            //开头为 fmi
            if (dataList[index - 2].getInt() == 0x66) {
                if (dataList[index - 1].getInt() == 0x6D) {
                    if (dataList[index].getInt() == 0x69) {
                        return -4
                    }
                }
            }

            //开头为 UUE 或 0x55 0xaa 0x70 或 0x55 0xaa 0x71
            if (dataList[index - 2].getInt() == 0x55) {
                if (dataList[index - 1].getInt() == 0x55) {
                    if (dataList[index].getInt() == 0x45) {
                        return -5
                    }
                }
                if (dataList[index - 1].getInt() == 0xaa) {
                    if (dataList[index].getInt() == 0x70) {
                        return -5
                    }
                }
                if (dataList[index - 1].getInt() == 0xaa) {
                    if (dataList[index].getInt() == 0x71) {
                        return -5
                    }
                }
            } else if (dataList[index - 2].getInt() == 0xaa) {
                if (dataList[index - 1].getInt() == 0x55) {
                    if (dataList[index].getInt() == 0x66) {
                        return -6
                    }
                }
            }
        }
        return 0
    }

    /**
     * 检查结尾标志 优先级按固定值
     * 返回值大于等于0 有结尾标志
     * 返回值等于-1 无结尾标志
     */
    private fun checkEnd(): Int {
        //BD970 emlid
        if (checkStart() == -2 && dataList.size > 10) {
            //获取长度 头长度 + 消息长度
            var len = dataList[3].getInt()
            // The length is byte 3 plus a little-endian value from bytes 8 and 9. With 28 and 0x10
            // 0x00 this gives 44, so 48 bytes must be present and pass checkCRC32, and 47 is
            // returned.
            len += dataList[8].getInt() or (dataList[9].getInt() shl 8 and 0xff00)
            //数据足够长时校验 CRC
            if (dataList.size > len + 3) {
                val decArray = dataList.subList(0, len + 4).toByteArray()
                if (CheckUtils.checkCRC32(decArray)) {
                    return len + 3
                }
            } else {
                // the rest of the frame is still to come; its payload is not searched for ends
                return -1
            }
        }
        //0xAA 0x44 0xB5 开头
        if (checkStart() == -3 && dataList.size>10) {
            // The little-endian value at bytes 6 and 7 plus 24: 0x20 0x00 gives 56, so the frame
            // is 60 bytes and 59 is returned.
            var len = dataList[6].getInt() or (dataList[7].getInt() shl 8 and 0xff00)
            len += 24
            //数据足够长时校验 CRC
            if (dataList.size > len + 3) {
                val decArray = dataList.subList(0, len + 4).toByteArray()

                if (CheckUtils.checkCRC32(decArray)) {
                    return len + 3
                }
            } else {
                // splitGpsData then tries getLength, which gives -1 for this header, so nothing is
                // emitted until the frame is complete.
                return -1
            }
        }
        // Starting at 3 skips the packet's own header, and the first rule met wins: CR LF, then a
        // new header, then the fmi end bytes 101, 100.
        dataList.forEachIndexed { index, byte ->
            if (index >= 3) {
                //协议末尾\r\n 0d0a
                if (byte.getInt() == 0x0a) {
                    if (dataList[index - 1].getInt() == 0x0d) {
                        return index
                    }
                }

                //遇到下一个开头标志 之前的数据作为一包
                if (checkStart(index) != 0) {
                    // A header at index-2..index ends the packet just before it; one at bytes
                    // 10..12 returns 9, a 10-byte packet.
                    return index - 3
                }
                // checkStart() re-tests the front header, so this end pair applies only to fmi
                // packets.
                if (checkStart()==-4 && byte.getInt() == 100){
                    if (dataList[index - 1].getInt() == 101) {
                        return  index
                    }
                }

            }
        }
        return -1
    }

    /**
     * 返回长度 -1：表示无 其他表示有
     */
    private fun getLength(index: Int = 2) : Int
    {
        // Only the All header has a fixed length; with 20 bytes buffered and no end found,
        // splitGpsData emits 16 and keeps 4.
        if (dataList.size >= 3) {
            //All
            if (dataList[index - 2].getInt() == 0x41) {
                if (dataList[index - 1].getInt() == 0x6C) {
                    if (dataList[index].getInt() == 0x6C) {
                        return  16
                    }
                }
            }
        }
        return -1
    }

    /**
     * 组装ByteArray 数组
     */
    private fun joinByteArray(frontBytes : ByteArray,lastBytes : ByteArray):ByteArray
    {
        // This builds a new array holding frontBytes followed by lastBytes.
        val byteArray = ByteArray(frontBytes.size + lastBytes.size)
        frontBytes.copyInto(byteArray,0,0,frontBytes.size)
        lastBytes.copyInto(byteArray,frontBytes.size,0,lastBytes.size)
        return byteArray

    }

}

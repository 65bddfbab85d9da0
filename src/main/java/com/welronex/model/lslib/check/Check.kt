/*
 * Computes an XOR checksum over an int or byte array, seeding the result with the first element
 * and XOR-ing in the rest. Passing isNeedLast = false leaves out the final element, as when the
 * last slot holds the checksum itself.
 */
package com.welronex.model.lslib.check

import com.welronex.parse.utils.SysConvert

object Check {

    /**
     * 异或校验
     * @param isNeedLast 是否需要最后一个元素
     */
    fun xorCheck(intArray: IntArray, isNeedLast: Boolean = true): Int {
        // -1 marks "nothing taken yet", so an empty array returns -1.
        var result = -1
        var count = 0
        intArray.forEach { value ->
            count++
            if (result < 0) {
                // A single-element array returns that element even with isNeedLast = false,
                // because this branch ignores the count check.
                result = value
            } else {
                if (isNeedLast) {
                    result = result xor value
                } else {
                    // For [1, 2, 3], skipping the last element gives 1 xor 2 = 3, while including
                    // it gives 0.
                    if (count != intArray.size) {
                        result = result xor value
                    }
                }
            }
        }
        return result
    }

    /**
     * 异或校验
     * @param isNeedLast 是否需要最后一个元素
     */
    fun xorCheck(byteArray: ByteArray, isNeedLast: Boolean = true): Int {
        var result = -1
        var count = 0
        byteArray.forEach { value ->
            count++
            if (result < 0) {
                result = SysConvert.getInt(value)
            } else {
                if (isNeedLast) {
                    result = result xor SysConvert.getInt(value)
                } else {
                    if (count != byteArray.size) {
                        result = result xor SysConvert.getInt(value)
                    }
                }
            }
        }
        return result
    }
}

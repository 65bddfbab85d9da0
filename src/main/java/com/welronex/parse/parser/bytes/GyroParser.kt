/*
 * Decodes 16-byte frames that start with the ASCII header All into GyroData. A 0x55 at byte 5 is
 * required, and byte 6 then chooses the quantity. Each branch reads three signed 16-bit
 * little-endian axes from bytes 7 to 12, scales them, sets canUse and records a type code. gisData
 * is the shared GyroData object, so every parser writes the same state, and readings from earlier
 * frames stay until a frame of their own kind arrives.
 */
package com.welronex.parse.parser.bytes

import com.welronex.parse.data.bytes.GyroData
import com.welronex.parse.parser.BaseParser

class GyroParser(nmea: ByteArray) : BaseParser() {
    companion object {
        const val key = "Gyro"
    }

    override val gisData by lazy { GyroData }
    override var key: String = Companion.key
    override var parserType: ParserType = ParserType.Byte
    override var demo: String = "416C6C790255500F0101103123F401A3"

    init {
        parserByteArray = nmea
    }

    override fun isSelfMessage() =
        parserByteArray != null && getInt(0) == 0x41 && getInt(1) == 0x6C && getInt(2) == 0x6C

    override fun isAvailable() = parserByteArray.size == 16

    override fun parseData() {
        //帧头为字符“All”
        //第5字节为0x55，第6字节为数据类型
        //第7-12字节为三轴数据，每轴两字节，低字节在前
        if (getInt(5) == 0x55 && getInt(6) == 0x53) {
            // The high byte is shifted above the low one and toShort makes the result signed. So
            // 0x4000 gives 16384/32768*180 = 90 degrees, and 0xC000 gives -90.
            gisData.rollAngle =
                ((getInt(8) shl 8) or getInt(7)).toShort() / 32768.0 * 180.toDouble()
            gisData.pitchAngle =
                ((getInt(10) shl 8) or getInt(9)).toShort() / 32768.0 * 180.toDouble()
            gisData.driftAngle =
                ((getInt(12) shl 8) or getInt(11)).toShort() / 32768.0 * 180.toDouble()
            gisData.canUse = true
            // Type codes do not follow the byte order: 0x53 gives 1, 0x51 gives 2, 0x52 gives 3
            // and 0x54 gives 4.
            gisData.type = 1
        } else if (getInt(5) == 0x55 && getInt(6) == 0x51) {
            // Acceleration spans plus or minus 16 g and is multiplied by 9.8 to give metres per
            // second squared.
            gisData.accelerateSpeedX =
                ((getInt(8) shl 8) or getInt(7)).toShort() / 32768.0 * 16.toDouble() * 9.8
            gisData.accelerateSpeedY =
                ((getInt(10) shl 8) or getInt(9)).toShort() / 32768.0 * 16.toDouble() * 9.8
            gisData.accelerateSpeedZ =
                ((getInt(12) shl 8) or getInt(11)).toShort() / 32768.0 * 16.toDouble() * 9.8
            gisData.canUse = true
            gisData.type = 2
        } else if (getInt(5) == 0x55 && getInt(6) == 0x54) {
            // Magnetic field values are stored as the raw signed counts, with no scaling.
            gisData.magneticFieldX = ((getInt(8) shl 8) or getInt(7)).toShort()
            gisData.magneticFieldY = ((getInt(10) shl 8) or getInt(9)).toShort()
            gisData.magneticFieldZ = ((getInt(12) shl 8) or getInt(11)).toShort()
            gisData.canUse = true
            gisData.type = 4
        } else if (getInt(5) == 0x55 && getInt(6) == 0x52) {
            // Angular speed spans plus or minus 2000 across the signed range.
            gisData.angularSpeedX =
                ((getInt(8) shl 8) or getInt(7)).toShort() / 32768.0 * 2000.toDouble()
            gisData.angularSpeedY =
                ((getInt(10) shl 8) or getInt(9)).toShort() / 32768.0 * 2000.toDouble()
            gisData.angularSpeedZ =
                ((getInt(12) shl 8) or getInt(11)).toShort() / 32768.0 * 2000.toDouble()
            gisData.canUse = true
            gisData.type = 3
        } else if (getInt(5) == 0x55 && getInt(6) == 0x50) {
            // Code 0x50, which the demo frame carries, only sets type to -1. canUse and all
            // readings are left as they were.
            gisData.type = -1
        }
    }
}

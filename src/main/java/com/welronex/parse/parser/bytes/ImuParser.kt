/*
 * Decodes IMU frames into an ImuData created for each parser. isSelfMessage accepts three headers:
 * 55 55 45, and 55 AA 70 or 71. isAvailable takes frames of 39 or 50 bytes, and parseData reads
 * attitude, Z rate and a status pair from the 55 55 45 layout.
 */
package com.welronex.parse.parser.bytes

import com.welronex.parse.data.bytes.ImuData
import com.welronex.parse.parser.BaseParser
import com.welronex.parse.utils.SysConvert

class ImuParser(nmea: ByteArray) : BaseParser() {

    companion object {
        const val key = "Imu"
    }

    override val gisData: ImuData by lazy { ImuData() }
    override var key: String = Companion.key
    override var parserType: ParserType = ParserType.Byte
    override var demo: String =
        "555545332000000000fff60039fc76000000100003f33dffff000000000000008b000000006938"

    init {
        parserByteArray = nmea
    }

    override fun isSelfMessage(): Boolean {
        if (parserByteArray != null) {
            if(getInt(0) == 0x55 && getInt(1) == 0x55 && getInt(2) == 0x45)//非九轴
            {
                return true
            }
            else
            if(getInt(0) == 0x55 && getInt(1) == 0xAA && getInt(2) == 0x70)//九轴
            {
                return true
            }
            else
                if(getInt(0) == 0x55 && getInt(1) == 0xAA && getInt(2) == 0x71)//九轴
                {
                    return true
                }

        }
        return  false
    }

    override fun isAvailable() =
        parserByteArray.size == 39 || parserByteArray.size == 50

    override fun parseData() {
        if (getInt(0) == 0x55 && getInt(1) == 0x55 && getInt(2) == 0x45)//非九轴
        {


            // Each value is a big-endian signed 16-bit number scaled by 360/65536, giving about
            // plus or minus 180 degrees. In the demo, 0xFFF6 is -10, so roll is about -0.055
            // degrees, and yaw 0xFC76 is -906, about -4.98 degrees.
            gisData.roll = ((SysConvert.getInt(parserByteArray[9]) shl 8) or SysConvert.getInt(parserByteArray[10])).toShort(
            ) * 360.0 / 65536.0
            gisData.pitch = ((SysConvert.getInt(parserByteArray[11]) shl 8) or SysConvert.getInt(parserByteArray[12])).toShort(
            ) * 360.0 / 65536.0
            gisData.yaw = ((SysConvert.getInt(parserByteArray[13]) shl 8) or SysConvert.getInt(parserByteArray[14])).toShort(
            ) * 360.0 / 65536.0


            // Same layout from bytes 27 and 28, with a full scale of plus or minus 630. The demo
            // has zero here.
            gisData.gyroZM = ((SysConvert.getInt(parserByteArray[27]) shl 8) or SysConvert.getInt(parserByteArray[28])).toShort(
            ) * 1260.0 / 65536.0

            // goryOk changes only when byte 33 is 0x18 or 0x1E, and then becomes true when byte 34
            // is 0. Otherwise it keeps its prior value, as in the demo, where byte 33 is 0.
            if (SysConvert.getInt(parserByteArray[33]) == 0x18 || SysConvert.getInt(parserByteArray[33]) == 0x1e)
                gisData.goryOk = SysConvert.getInt(parserByteArray[34]) == 0x00

            // canUse is only ever set to true here, once any of the four readings is non-zero; the
            // demo's roll makes it true.
            if (gisData.roll != 0.0 || gisData.pitch != 0.0 || gisData.yaw != 0.0 || gisData.gyroZM != 0.0)
                gisData.canUse = true

        }
    }
}

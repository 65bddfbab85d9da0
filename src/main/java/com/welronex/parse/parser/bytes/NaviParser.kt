/*
 * Decodes a 100-byte binary navigation frame into a NaviData object. The constructor stores the
 * bytes, and isSelfMessage matches the three-byte header 0xAA 0x55 0x66. isAvailable checks the
 * exact length and a checksum. parseData reads position, velocity, attitude, acceleration and gyro
 * values at fixed offsets, then derives horizontal speed and unpacks the status and satellite
 * bytes. parseData reads up to index 94 without a length check of its own, so a frame should pass
 * isAvailable before it is parsed.
 */
package com.welronex.parse.parser.bytes

import com.welronex.parse.data.bytes.NaviData
import com.welronex.parse.parser.BaseParser
import com.welronex.parse.utils.BytesUtils
import com.welronex.parse.utils.CheckUtils
import com.welronex.parse.utils.SysConvert
import kotlin.experimental.and

class NaviParser(nmea: ByteArray) : BaseParser() {

    companion object {
        const val key = "Navi"
    }

    override var demo: String = "aa556688f6285c8f9094f14055fa64202a1b4140a1e6f571fe345b40000000e0cc707a40cf7b893a98512d3b8422b43b93a80b3f1fde56be18cdef3d0000000036851cbba0be17bc68ce7fbfac45d0bbb026d5bc48918a3c617f0242021a010008296564"

    override var parserType: 
            ParserType = ParserType.Byte
    override var  key: String = Companion.key

    override val gisData: NaviData by lazy { NaviData() }

    init {
        setParserByteArray(nmea)
    }

    override fun isSelfMessage(): Boolean {
        return getParserByteArray() != null
            && getInt(0) == 0xaa
            && getInt(1) == 0x55
            && getInt(2) == 0x66
    }

    override fun isAvailable(): Boolean {
        val frame = getParserByteArray()
        // The frame must be exactly 100 bytes. Bytes 0 through 94 (copyOfRange excludes its end
        // index) and the two bytes at 96 and 97 go to CheckUtils.makeChecksum, and its boolean
        // result decides whether the frame is accepted.
        return frame != null
            && frame.size == 100
            && CheckUtils.makeChecksum(frame.copyOfRange( 0,95), frame.copyOfRange(96,98))
    }

    override fun parseData() {
        // Only a type byte of 0x88 at index 3 fills the fields; unlike the Ins layout, attitude
        // angles are taken as stored, with no radian-to-degree conversion.
        if(SysConvert.getInt(getParserByteArray()[3]) == 0x88){
            gisData.time = getHSMTime(BytesUtils.bytesToDouble(SysConvert.getByteArray(getParserByteArray(), 4,8)).toString())
            //纬度
            gisData.latitude = BytesUtils.bytesToDouble(SysConvert.getByteArray(getParserByteArray(), 12,8))
            //经度
            gisData.longitude = BytesUtils.bytesToDouble(SysConvert.getByteArray(getParserByteArray(), 20,8))
            //海拔
            gisData.altitude = BytesUtils.bytesToDouble(SysConvert.getByteArray(getParserByteArray(), 28,8))
            //北向速度
            gisData.northSpeed = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 36,4)), 4)
            //东向速度
            gisData.eastSpeed =  getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 40,4)), 4)
            //下向速度
            gisData.downSpeed = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 44,4)), 4)
            //X轴姿态角
            gisData.rollAngle = getDoubleWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(),48,4)).toDouble())
            //Y轴姿态角
            gisData.pitchAngle = getDoubleWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 52,4)).toDouble())
            //Z轴姿态角
            gisData.heading = getDoubleWithScale( BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 56,4)).toDouble() )

            //X轴加速度
            gisData.accelerateSpeedX = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(),64,4)),4)
            //Y轴加速度
            gisData.accelerateSpeedY = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 68,4)),4)
            //Z轴加速度
            gisData.accelerateSpeedZ = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 72,4)),4)


            gisData.gyroX = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 76,4)),4)
            gisData.gyroY = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 80,4)),4)
            gisData.gyroZ =  getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 84,4)),4)

            //航向角
            gisData.steeringAngleZ =  getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 88,4)),4)

            // Horizontal speed comes from the north and east components only, ignoring downSpeed:
            // north 3 and east 4 give sqrt(9 + 16) = 5 before scaling with 2.
            gisData.speed = getFloatWithScale(Math.sqrt((gisData.northSpeed * gisData.northSpeed + gisData.eastSpeed * gisData.eastSpeed).toDouble()).toFloat(), 2)

            gisData.status = SysConvert.getInt(getParserByteArray()[92])

            // The status byte packs flags: bit 0 is isInit, bit 1 is ppsValid and bit 2 is
            // rtkValid, so a status of 0x05 gives 1, 0 and 1.
            gisData.isInit = SysConvert.getInt(getParserByteArray()[92] and 0x01.toByte())

            gisData.ppsValid = (SysConvert.getInt(getParserByteArray()[92]) shr 1) and 0x01
            gisData.rtkValid = (SysConvert.getInt(getParserByteArray()[92]) shr 2) and 0x01

            // Byte 93 holds the satellite count and byte 94 the fix quality, one byte each; byte
            // 95 is not read.
            gisData.satelliteCount = SysConvert.getInt(getParserByteArray()[93])
            gisData.fixQuality = SysConvert.getInt(getParserByteArray()[94])

            // canUse is only ever set to true here and never cleared, so on the same parser a
            // later frame with zero coordinates leaves an earlier true in place.
            if (gisData.latitude != .0 && gisData.longitude != .0)
                gisData.canUse = true

        }
    }
}

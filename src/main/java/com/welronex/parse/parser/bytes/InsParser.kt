/*
 * Decodes a fixed-layout binary inertial navigation frame into an InsData object. The constructor
 * hands the frame bytes to setParserByteArray, and isSelfMessage, isAvailable and parseData all
 * read that same array through the BaseParser accessors. parseData first checks the length through
 * isAvailable. It then reads doubles, floats and a little-endian int at fixed offsets into the
 * lazily created gisData, converting angle and rate fields from radians to degrees.
 */
package com.welronex.parse.parser.bytes

import com.welronex.parse.data.bytes.InsData
import com.welronex.parse.parser.BaseParser
import com.welronex.parse.utils.BytesUtils
import com.welronex.parse.utils.SysConvert

class InsParser(nmea: ByteArray) : BaseParser() {

    companion object {
        const val key = "Ins"
    }

    override var demo: String = ""

    override var parserType: 
            ParserType = ParserType.Byte
    override var  key: String = Companion.key

    /**
     * Created on first access and then reused, so repeated parseData calls on the same parser
     * overwrite fields of one InsData instance.
     */
    override val gisData: InsData by lazy { InsData() }

    init {
        setParserByteArray(nmea)
    }

    override fun isSelfMessage(): Boolean {
        // The header check result is ignored; every message is accepted
        if (getParserByteArray() != null
            && getInt(0) == 0x66
            && getInt(1) == 0x6d
            && getInt(2) != 0x69) {
        }
        // isSelfMessage cannot tell frames apart, so the only checks before fields are filled are
        // the frame length and the type byte at index 3.
        return true
    }

    override fun isAvailable(): Boolean {
        val frame = getParserByteArray()
        // The last field read, status, spans bytes 92 to 95, so 96 bytes is the smallest frame
        // that keeps every read in range; longer frames also pass, and their extra bytes are
        // ignored.
        return frame != null && frame.size >= 96
    }

    override fun parseData() {
        if (!isAvailable()) {
            return
        }
        // Only a type byte of 0x6E at index 3 fills the fields; any other value leaves gisData
        // untouched. Angle values arrive in radians and are multiplied by 180/π, so a stored
        // 1.5708 becomes about 90.0 degrees before scaling.
        if(SysConvert.getInt(getParserByteArray()[3]) == 0x6E){
            //时间
            gisData.time = getHSMTime(BytesUtils.bytesToDouble(SysConvert.getByteArray(getParserByteArray(), 4)).toString())
            //纬度
            gisData.latitude = BytesUtils.bytesToDouble(SysConvert.getByteArray(getParserByteArray(), 12,8))
            //经度
            gisData.longitude = BytesUtils.bytesToDouble(SysConvert.getByteArray(getParserByteArray(), 20,8))
            //海拔
            gisData.altitude = BytesUtils.bytesToDouble(SysConvert.getByteArray(getParserByteArray(), 28,8))
            //北向速度
            gisData.northSpeed = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 36,4)))
            //东向速度
            gisData.eastSpeed = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 40,4)))
            //下向速度
            gisData.downSpeed = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 44,4)))
            //X轴姿态角
            gisData.rollAngle = getDoubleWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(),48,4))*(180/Math.PI))
            //Y轴姿态角
            gisData.pitchAngle = getDoubleWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 52,4))*(180/Math.PI))
            //Z轴姿态角
            gisData.heading = getDoubleWithScale( BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 56,4))*(180/Math.PI))

            //转向角
            gisData.steeringAngle = getDoubleWithScale( BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 60,4))*(180/Math.PI))

            //X轴加速度
            gisData.accelerateSpeedX = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(),64,4)))*(180/Math.PI)
            //Y轴加速度
            gisData.accelerateSpeedY = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 68,4)))*(180/Math.PI)
            //Z轴加速度
            gisData.accelerateSpeedZ = getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 72,4)))*(180/Math.PI)


            // gyroX is scaled after the degree conversion, while gyroY and gyroZ are scaled first
            // and then multiplied by 180/π, so for those two the conversion applies to the already
            // scaled value.
            gisData.gyroX = getDoubleWithScale( BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 76,4))*(180/Math.PI))
            gisData.gyroY = getFloatWithScale( BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 80,4)))*(180/Math.PI)
            gisData.gyroZ =  getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 84,4)))*(180/Math.PI)

            //航向角
            gisData.steeringAngleZ =  getFloatWithScale(BytesUtils.bytesToFloat(SysConvert.getByteArray(getParserByteArray(), 88,4)))*(180/Math.PI)
            //状态
            gisData.status = BytesUtils.bytes2IntLittle(SysConvert.getByteArray(getParserByteArray(),92,4))
        }
    }


}

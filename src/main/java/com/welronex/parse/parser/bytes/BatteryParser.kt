/*
 * Decodes a 6-byte battery frame, with 0x05 first and CR LF last, into a BatteryData holding
 * voltage, percentage, the raw low byte and a charging flag. isSelfMessage recognises the frame by
 * its two ends, and isAvailable requires exactly 6 bytes. parseData then reads only bytes 1 to 3.
 */
package com.welronex.parse.parser.bytes

import com.welronex.parse.data.bytes.BatteryData
import com.welronex.parse.parser.BaseParser
import com.welronex.parse.utils.SysConvert

class BatteryParser(nmea: ByteArray) : BaseParser() {
    companion object {
        const val key = "Battery"

        //帧格式：共 6 字节，以 0x05 开头，以 \r\n 结尾
        //电压 = ADVAL*0.00205
        private const val BAT_LOW = 2
        /**
         * Indices into the frame: byte 1 carries flags, byte 2 the low value and byte 3 the high
         * value.
         */
        private const val CHARGE_STATE = 1
        private const val BAT_HIGH = 3
    }

    override val gisData by lazy { BatteryData() }

    override var key: String = Companion.key
    override var parserType: ParserType = ParserType.Byte
    override var demo: String = "0565550F0D0A"

    init {
        parserByteArray = nmea
    }

    override fun isSelfMessage() = parserByteArray!=null &&
                parserByteArray.size >= 6 &&
                SysConvert.getInt(parserByteArray[0]) == 0x05 &&
                SysConvert.getInt(parserByteArray[parserByteArray.lastIndex - 1]) == 0x0D &&
                SysConvert.getInt(parserByteArray.last()) == 0x0A

    override fun isAvailable() = parserByteArray.size == 6

    override fun parseData() {
        parserByteArray.apply {
            gisData.voltage =
                (SysConvert.getInt(this[BAT_LOW]) + SysConvert.getLowValue(SysConvert.getInt(this[BAT_HIGH]), 8)) * 0.00205 //获取电压


            // Percentage comes from the low byte only when the high byte is 0 and the low byte is
            // at most 100. In the demo frame byte 3 is 0x0F, so it starts at 0.
            if (SysConvert.getInt(this[BAT_HIGH]) == 0 && SysConvert.getInt(this[BAT_LOW]) <= 100) {
                gisData.persent = SysConvert.getInt(this[BAT_LOW])
            } else
                gisData.persent = 0

            //第一个字节的高位有值时作为电量
            var bat_index = SysConvert.getHighValue(SysConvert.getInt(this[1]), CHARGE_STATE)
            // A positive value taken from the flag byte overrides the percentage set above.
            if (bat_index > 0) {
                gisData.persent = bat_index
            }


            gisData.oldPersent = getInt(BAT_LOW)
            // Bit 0 of byte 1: the demo's 0x65 is 0110 0101, so charge is 1.
            gisData.charge =
                SysConvert.getInt(this[CHARGE_STATE]) and 1  //获取是否是充电状态
        }
    }
}

/*
 * Decodes binary satellite-status frames into a SatInfoData that holds a satellite count and a
 * list of SatelliteInfoData entries. isSelfMessage accepts frames that start with 0xaa 0x44 0x12
 * or 0xaa 0x44 0xb5, and isAvailable runs a CRC32 check over the whole array. parseData then
 * routes 0x12 frames by the message id in bytes 4..5 to decodeData60079 or decodeData43. Every
 * other header goes to decodeData982. Each decoder reads the byte array set in init, appends to
 * gisData.satelliteInfoList and sets gisData.satelliteCount.
 */
package com.welronex.parse.parser.bytes

import com.welronex.parse.data.bytes.SatInfoData
import com.welronex.parse.model.SatelliteInfoData
import com.welronex.parse.parser.BaseParser
import com.welronex.parse.utils.CheckUtils
import com.welronex.parse.utils.SysConvert

class SatInfoParser(nmea: ByteArray) : BaseParser() {
    companion object {
        const val key: String = "SatInfo"
    }

    override var demo: String =
        "aa44121cafea00024602000049a09a0808f9d41a8561c9050000120024020000000704c1000e0024000000290000000000000738013b002e0000002b00000000000009e2001c00250000002a0000000000001587002d002b000000260000000000001e3a012100280000002a00000000000022550039002d0000002f0000000000002365003b00290000002f0000000000002d0a010b00230000001d0000000000002e4a00340000000000210000000000003996004300260000002e0000000000003ac2000e00270000002e0000000000004ee6001800240000002a000000000000531f011600220000002b0000000000005c00000000190000001b0000000000005f5700150020000000240000000000006457003100280000002e0000000000006934012900270000002d0000000000006ba0002700260000002c000000000000a180002300280000002c000000000000a2da002900290000002e000000000000a3b1003100270000002c000000000000a4720017002700000024000000000000a5f40017002500000029000000000000a6ba002900290000002e000000000000a7540148001f00000021000000000000a9d10039002d0000002d000000000000aa300141002e0000002c000000000000b0b9002700290000002d000000000000ba39011d002c00000000000000000000bd4d0048003000000000000000000000c3cb002e003200000000000000000000c4710023002400000000000000000000c69d000e001a00000000000000000000c7b4001c002a00000000000000000000db850026002b00000000000000000000dce00028002e00000000000000000000ddb34c19"

    override var key: String = SatInfoParser.key

    override var parserType: ParserType = ParserType.Byte

    /**
     * Built on first access and kept for the parser's lifetime; the decoders add to its list
     * rather than replace it.
     */
    override val gisData: SatInfoData by lazy {
        SatInfoData()
    }

    init {
        setParserByteArray(nmea)
    }

    override fun isSelfMessage(): Boolean {
        // With no byte array set there is nothing to test, so the frame is rejected before any
        // byte is read.
        if (parserByteArray == null) return false
        return when {
            getInt(0) == 0xaa
                    && getInt(1) == 0x44
                    && getInt(2) == 0x12 -> {
                true
            }

            getInt(0) == 0xaa
                    && getInt(1) == 0x44
                    && getInt(2) == 0xb5 -> {
                true
            }

            else -> false
        }
    }

    override fun isAvailable(): Boolean {
        return CheckUtils.checkCRC32(parserByteArray)
    }

    override fun parseData() {
        when {
            getInt(0) == 0xaa
                    && getInt(1) == 0x44
                    && getInt(2) == 0x12 -> {
                // Bytes 4 and 5 are read next, so shorter frames are left undecoded.
                if (parserByteArray.size < 6) return
                // little-endian message id at bytes 4..5
                val messageId = (0xffff and (parserByteArray[5].toInt() shl 8)) or SysConvert.getInt(
                    parserByteArray[4]
                )
                // The high byte is masked after shifting because toInt sign-extends: byte 0x80
                // gives -128, which shifts to 0xFFFF8000 and masks to 0x8000. Ids other than 60079
                // and 43 leave gisData untouched.
                when (messageId) {
                    60079 -> {
                        decodeData60079()
                    }

                    0x2b -> {  //43
                        decodeData43()
                    }
                }
            }

            else -> {
                // decodeData982 reads the count at byte 24, so frames of 25 bytes or fewer are
                // skipped.
                if (parserByteArray.size <= 25) return
                getInt(parserByteArray[25])
                decodeData982()
            }
        }
    }

    /**
     * Reads variable-length records that start at byte 30, with the count at byte 24. Each record
     * has the id at +0, the azimuth from +1 and +2, the elevation at +3, the SNR at +4 and a
     * frequency count at +7. Its length is 4 plus four bytes per frequency.
     */
    private fun decodeData982() {
        val satelliteCount = SysConvert.getInt(parserByteArray[24])
        gisData.satelliteCount = satelliteCount
        if (satelliteCount > 0) {
            var i = 0
            var index = 30
            do {
                i++
                if (index + 7 >= parserByteArray.size) break
                val nqdSystemCode = SysConvert.getInt(parserByteArray[index])
                val nqdSignalNoiseRatio = SysConvert.getInt(parserByteArray[index + 4])
                val nqdAzimuth = SysConvert.getLowValue(SysConvert.getInt(parserByteArray[index + 2]), 8) +
                        SysConvert.getInt(parserByteArray[index + 1])
                val nqdElevation = SysConvert.getInt(parserByteArray[index + 3])
                val nqdDataLength = SysConvert.getInt(parserByteArray[index + 7])
                // For a count of 1 to 3 the highest byte read is index + 4*len + 1, that is +5, +9
                // or +13, so a truncated record ends the loop. A count of 0 or above 3 reads no
                // frequency bytes and leaves l1..l3 at 0.
                if (nqdDataLength in 1..3 && index + 4 * nqdDataLength + 1 >= parserByteArray.size) break
                var freInfoA = 0
                var freInfoB = 0
                var freInfoC = 0
                when (nqdDataLength) {
                    1 -> {
                        freInfoA = SysConvert.getInt(parserByteArray[index + 4 + 1])
                    }

                    2 -> {
                        freInfoA = SysConvert.getInt(parserByteArray[index + 4 + 1])
                        freInfoB = SysConvert.getInt(parserByteArray[index + 4 + 5])
                    }

                    3 -> {
                        freInfoA = SysConvert.getInt(parserByteArray[index + 4 + 1])
                        freInfoB = SysConvert.getInt(parserByteArray[index + 4 + 5])
                        freInfoC = SysConvert.getInt(parserByteArray[index + 4 + 9])
                    }
                }
                gisData.satelliteInfoList.add(
                    SatelliteInfoData(
                        l1 = freInfoA,
                        l2 = freInfoB,
                        l3 = freInfoC,
                        elevation = nqdElevation,
                        noise = nqdSignalNoiseRatio,
                        azimuth = nqdAzimuth,
                        prn = nqdSystemCode
                    )
                )
                // With len 2 a record at 30 is followed by one at 42. With len 0 the next record
                // starts 4 bytes on.
                index += 4 + nqdDataLength * 4
            } while (i < satelliteCount)
        }
    }

    /**
     * Reads fixed 16-byte records. Byte 3 gives the header length, the byte at that offset gives
     * the satellite count, and the records start at headLen + 6. No SNR is stored, and
     * satelliteCount keeps the header value even when fewer records fit.
     */
    private fun decodeData60079() {

        val headLen = SysConvert.getInt(parserByteArray[3])
        // The count byte sits at offset headLen, so a header length that reaches the end of the
        // array leaves gisData unchanged.
        if (headLen >= parserByteArray.size) return

        val satelliteCount = SysConvert.getInt(parserByteArray[headLen])
        //解析卫星信息
        gisData.satelliteCount = satelliteCount
        if (satelliteCount > 0) {
            var i = 0
            do {
                i++
                var index = 6 + headLen + (i - 1) * 16
                // Record i starts at 6 + headLen + (i-1)*16, so with headLen 28 the first is at 34
                // and the second at 50. The highest byte read is index + 13, so a short record
                // stops the loop.
                if (index + 13 >= parserByteArray.size) break

                val nqdSystemCode = SysConvert.getInt(parserByteArray[index])
                val nqdAzimuth = SysConvert.getLowValue(SysConvert.getInt(parserByteArray[index + 2]), 8) +
                        SysConvert.getInt(parserByteArray[index + 1])
                val nqdElevation = SysConvert.getInt(parserByteArray[index + 3])

                var freInfoA = SysConvert.getInt(parserByteArray[index + 5])
                var freInfoB = SysConvert.getInt(parserByteArray[index + 9])
                var freInfoC = SysConvert.getInt(parserByteArray[index + 13])

                gisData.satelliteInfoList.add(
                    SatelliteInfoData(
                        l1 = freInfoA,
                        l2 = freInfoB,
                        l3 = freInfoC,
                        elevation = nqdElevation,
                        azimuth = nqdAzimuth,
                        prn = nqdSystemCode
                    )
                )


            } while (i < satelliteCount)
        }
    }


    /**
     * Reads 44-byte records that follow a header whose length is in byte 3. The record count is
     * read by byte2IntFromIndex at offset headLen, and the records start at headLen + 4.
     * Consecutive records with the same prn merge into one entry, so satelliteCount ends as the
     * entry count, not the record count.
     */
    private fun decodeData43() {
        val index = 3
        val headLen = SysConvert.getInt(parserByteArray[index])
        // Without bytes up to headLen + 3 it returns before satelliteCount is set.
        if (headLen + 4 > parserByteArray.size) return

        val nGpsEph = SysConvert.byte2IntFromIndex(parserByteArray, headLen)
        var i = 0
        if (nGpsEph > 0) {
            do {
                i++
                var index = 4 + headLen + (i - 1) * 44
                if (index + 44 > parserByteArray.size) break
                val nqdSv = SysConvert.byte2Int(parserByteArray, index)
                val nqdSNR = SysConvert.byte2Int(parserByteArray, index + 32)
                val satsystem = SysConvert.byte2IntFromIndex(parserByteArray, index + 40)
                var prn = nqdSv
                // Bits 16..18 of the system word pick the prn offset. 0x30000 gives type 3 and prn
                // = sv + 74, 0x40000 gives type 4 and sv + 160, and any other type keeps sv.
                val satType = (satsystem and 0x70000) shr 16

                when (satType) {
                    3 ->
                        prn = nqdSv + 74
                    4 ->
                        prn = nqdSv + 160
                }
                // The first record always adds an entry, so the else branch always finds a last
                // element.
                if (i == 1) {
                    var data: SatelliteInfoData = SatelliteInfoData(
                        l1 = nqdSNR,
                        prn = prn
                    )
                    gisData.satelliteInfoList.add(data)
                } else {
                    val lastIndex: Int = gisData.satelliteInfoList.size - 1
                    var data: SatelliteInfoData = gisData.satelliteInfoList[lastIndex]
                    // Only the last entry is compared, so a prn that comes back after a different
                    // one gets a second entry. A third consecutive record for one prn overwrites
                    // l2.
                    if (data.prn == prn) {
                        // same satellite as the previous record: second frequency
                        data.l2 = nqdSNR
                    } else {
                        val data = SatelliteInfoData(
                            l1 = nqdSNR,
                            prn = prn
                        )
                        gisData.satelliteInfoList.add(data)
                    }
                }
            } while (i < nGpsEph)
        }
        gisData.satelliteCount = gisData.satelliteInfoList.size
    }
}

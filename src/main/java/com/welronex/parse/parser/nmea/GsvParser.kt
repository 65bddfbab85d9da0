package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.GsvData
import com.welronex.parse.ext.toIntAlly
import com.welronex.parse.model.SatelliteInfoData
import com.welronex.parse.parser.BaseParser

/**
 * Parses one GSV sentence; each carries up to four satellites, each taking four fields starting at
 * 4, 8, 12 and 16.
 */
class GsvParser(nmea: String) : BaseParser() {
    companion object {
        const val key: String = "GSV"

        private const val NUMBER_OF_SENTENCES = 1
        private const val SENTENCE_NUMBER = 2
        private const val SATELLITES_IN_VIEW = 3
        /**
         * Each satellite's id field; ELEVATION, AZIMUTH and NOISE are added to step past it.
         */
        private val ID_FIELDS = intArrayOf(4, 8, 12, 16)

        private const val ELEVATION = 1
        private const val AZIMUTH = 2
        private const val NOISE = 3
    }

    override var demo: String = "\$GPGSV,2,2,05,77,16,245,35*4E"

    override var key: String = GsvParser.key

    override val gisData: GsvData by lazy {
        GsvData()
    }

    init {
        setParserData(nmea)
    }

    override fun isSelfMessage(): Boolean {
        return true
    }

    override fun parseData() {
        gisData.orgMsg = parserData
        gisData.satelliteCount = getInt(SATELLITES_IN_VIEW)
        gisData.satelliteInfoList = getSatelliteInfo()
        // canUse is true when the parsed count is not negative.
        gisData.canUse = gisData.satelliteCount >= 0
    }


    private fun getSentenceIndex(): Int {
        return getInt(GsvParser.SENTENCE_NUMBER)
    }

    private fun getSentenceCount(): Int {
        return getInt(GsvParser.NUMBER_OF_SENTENCES)
    }

    /**
     * isFirst and isLast let callers gather a multi-sentence set, e.g. "2,1" is first of two and
     * "2,2" is last.
     */
    fun isFirst(): Boolean {
        return getSentenceIndex() == 1
    }

    fun isLast(): Boolean {
        return getSentenceIndex() == getSentenceCount()
    }

    private fun getSatelliteInfo(): ArrayList<SatelliteInfoData> {
        val result = ArrayList<SatelliteInfoData>()
        for (id in ID_FIELDS) {
            try {
                val name = this.getString(id)
                val elevation = this.getInt(id + ELEVATION)
                val azimuth = this.getInt(id + AZIMUTH)
                // A missing or unparsable SNR becomes 0 so the satellite is still recorded; the
                // last field may carry the "*hh".
                val noise = try {
                    this.getString(id + NOISE).split("*")[0].toIntAlly()
                } catch (e: Exception) {
                    0
                }
                val satelliteInfoData = SatelliteInfoData(name, elevation, azimuth, noise)
                result.add(satelliteInfoData)
            } catch (e: IndexOutOfBoundsException) {
                // fewer satellites in this sentence than id slots
                break
            } catch (e: Exception) {
            }
        }
        return result
    }
}

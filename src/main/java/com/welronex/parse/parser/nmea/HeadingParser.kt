/*
 * Parses a HEADING log, whose header and body are split by ';', into HeadingData. isAvailable runs
 * the base checks with CRC on and XOR off, splits the text at ';' and requires exactly two parts.
 * init then swaps the split list for the comma fields of the body, so the index constants count
 * from the first body field. isAvailable must run before init, because splitData starts empty.
 */
package com.welronex.parse.parser.nmea

import com.welronex.parse.data.nmea.HeadingData
import com.welronex.parse.parser.BaseParser

class HeadingParser(nmea: String) : BaseParser() {
    companion object {
        const val key: String = "HEADING"

        private const val SOLSTAT = 0
        private const val POSTYPE = 1
        private const val LENGTH = 2
        private const val HEADING = 3
        private const val PITCH = 4
        private const val HDGSTDDEV = 6
        private const val PTCHSTDDEV = 7

    }

    override var isNeedCheckXor: Boolean = false

    private var splitData: List<String> = listOf()

    override var demo: String =
        "#HEADINGA,COM3,0,65.0,FINE,2207,444395.400,473164,28,18;SOL_COMPUTED,NARROW_INT,0.0022,146.5512,69.3551,0.0000,37.4763,13.1545,\"999\",33,29,29,21,1,00,3,f3*6bf8eb8a"

    override var key: String = HeadingParser.key

    override val gisData: HeadingData by lazy {
        HeadingData()
    }

    override var isNeedCheckCrc: Boolean = true

    init {
        setParserData(nmea)
    }

    override fun isSelfMessage(): Boolean {
        return true
    }

    override fun isAvailable(): Boolean {
        if (!super.isAvailable()) return false
        splitData = parserData.split(";")
        if (splitData.size != 2) return false
        return true
    }

    override fun init() {
        setSplitList(splitData[1].split(","))
    }

    override fun parseData() {
        gisData.orgMsg = parserData
        gisData.sloStat = getString(SOLSTAT)
        gisData.posType = getString(POSTYPE)
        gisData.length = getDouble(LENGTH)
        gisData.heading = getDouble(HEADING)
        gisData.pitch = getDouble(PITCH)
        gisData.hegstddev = getDouble(HDGSTDDEV)
        gisData.ptchstddev = getDouble(PTCHSTDDEV)
        // canUse is only ever set true here; with any other solution status it keeps the value it
        // already had.
        if (gisData.sloStat == "SOL_COMPUTED") {
            gisData.canUse = true
        }
    }
}

/*
 * Checks the text and byte parser factories, each taken as a singleton, against known frames with
 * one change made to each. A frame first picks its parser through createParser, where a thrown
 * GpsParserException means no parser matches its start. parse() then reads it, and null means the
 * frame was refused. The frames and the builders nmea, log and hex come from Frames. One edited
 * character or byte must flip the outcome.
 */
package com.welronex.parse

import com.welronex.parse.Frames.GGA
import com.welronex.parse.Frames.HEADINGA
import com.welronex.parse.Frames.NAVI
import com.welronex.parse.Frames.hex
import com.welronex.parse.Frames.log
import com.welronex.parse.Frames.nmea
import com.welronex.parse.data.nmea.GgaData
import com.welronex.parse.data.nmea.GsvData
import com.welronex.parse.exception.GpsParserException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** The rules the parse jobs rest on: checksums, parser selection, field count, mended slips. */
class ParseRulesTest {
    private val factory = ParserFactory.getInstance()
    private val byteFactory = ByteParserFactory.getInstance()

    @Test
    fun rejectsWrongChecksums() {
        // Only the written checksum changes here, from 5A to 5B, while the body stays as it was.
        assertNull(factory.createParser(GGA.replace("*5A", "*5B")).parse())
        // A body digit changes from 5.0 to 5.1 and the checksum is left alone, so the check has to
        // cover the fields as well as the trailer.
        assertNull(factory.createParser(GGA.replace("5.0", "5.1")).parse())
        assertNull(factory.createParser(HEADINGA.replace("146.5512", "146.5513")).parse())
        // The digit is changed on the text that log(...) returns, not on its input, so the frame
        // no longer matches what log built.
        assertNull(factory.createParser(log("#BESTPOS2A,COM1,0,55.0,FINE,2207,444395.400,00000000,0000,18;SOL_COMPUTED," +
                "NARROW_INT,31.1,121.3,23.7,11.1,WGS84,0.01,0.01,0.02,\"0477\",1.0,0.0,33,29,29,21,00,00,00,33").replace("31.1,", "31.2,")).parse())
        // One byte of the decoded frame is bumped. Kotlin's Byte increment wraps 127 to -128, so
        // the byte differs whatever its value.
        val navi = hex(NAVI).also { it[50]++ }
        assertNull(byteFactory.createParser(navi).parse())
        val satInfo = Frames.satInfoDemo.also { it[100]++ }
        assertNull(byteFactory.createParser(satInfo).parse())
    }

    @Test
    fun picksParserByHeader() {
        // The bodies are dummies because only the header picks the parser. The talker ids GN, BD
        // and GP all give the same key, and both #HEADINGA and #HEADING2A give HEADING.
        mapOf(
            "\$GNGGA,1,2" to "GGA", "\$BDGSV,1,2" to "GSV", "\$GNHPR,1" to "HPR", "\$GPGST,1" to "GST",
            "#HEADINGA,1" to "HEADING", "#HEADING2A,1" to "HEADING", "#BESTPOS2A,1" to "BESTPOS", "#REFSTATIONA,1" to "REFSTATION",
        ).forEach { (line, key) -> assertEquals(line, key, factory.createParser(line).key) }
        // $GPZDA has no parser. $GPGGA has a known name but no comma after it. #BESTPOSA fails
        // although #BESTPOS2A above passes.
        listOf("\$GPZDA,1,2", "\$GPGGA", "#BESTPOSA,1", "hello").forEach { line ->
            assertThrows(line, GpsParserException::class.java) { factory.createParser(line) }
        }
        // The frames are written as hex text and decoded by hex(). Two different starts lead to
        // SatInfo, and two lead to Imu.
        mapOf("416c6c" to "Gyro", "050000000d0a" to "Battery", "aa4412" to "SatInfo", "aa44b5" to "SatInfo",
            "666d69" to "Ins", "aa5566" to "Navi", "555545" to "Imu", "55aa71" to "Imu",
        ).forEach { (frame, key) -> assertEquals(frame, key, byteFactory.createParser(hex(frame)).key) }
        // 05000d0a differs from the accepted Battery frame 050000000d0a only by two missing zero
        // bytes, so that match looks past the first byte.
        listOf("05000d0a", "000000", "0102").forEach { frame ->
            assertThrows(frame, GpsParserException::class.java) { byteFactory.createParser(hex(frame)) }
        }
    }

    @Test
    fun rejectsMissingFields() {
        // The GGA ends at the geoid unit and lacks its last fields. It must give null, not throw.
        assertNull(factory.createParser(nmea("\$GPGGA,120037.70,3109.77217289,N,12118.44406940,E,1,05,5.0,23.7386,M,11.1703,M,")).parse())
        // The HEADINGA body stops after the heading value.
        assertNull(factory.createParser(log("#HEADINGA,COM3,0,65.0,FINE,2207,444395.400,473164,28,18;SOL_COMPUTED,NARROW_INT,0.0022,146.5512")).parse())
    }

    /** 16 h UTC + 8 wraps to 0 h; the station id loses its "*hh". */
    @Test
    fun wrapsHourAndCutsChecksumFromStationId() {
        // 161500.00 is 16:15 UTC. Adding 8 h gives 24, which wraps to hour 0 and is printed
        // without a leading zero as "0:15:00".
        val gga = factory.createParser(nmea("\$GPGGA,161500.00,3109.77217289,N,12118.44406940,E,4,12,0.9,23.7386,M,11.1703,M,1.0,0477"))
            .parse()!!.gisData as GgaData
        assertEquals("0:15:00", gga.time)
        assertEquals("0477", gga.dGpsStationId)
    }

    /** A group's short last sentence and a sentence without the signal id; the SNR loses the "*hh". */
    @Test
    fun parsesShortGsvSentences() {
        // This sentence is written with its own checksum *74 instead of going through nmea(). It
        // holds two satellites and ends with signal id 1.
        val last = factory.createParser("\$GLGSV,3,3,10,87,33,060,41,88,21,250,36,1*74").parse()!!.gisData as GsvData
        assertEquals(listOf("87" to 41, "88" to 36), last.satelliteInfoList.map { it.id to it.noise })
        // Four satellites and no signal id, so the last SNR, 35, runs straight into whatever
        // nmea() appends.
        val noSignalId = nmea("\$GPGSV,2,1,07,70,28,145,44,71,67,081,46,72,34,359,40,77,16,245,35")
        val gsv = factory.createParser(noSignalId).parse()!!.gisData as GsvData
        assertEquals(listOf(44, 46, 40, 35), gsv.satelliteInfoList.map { it.noise })
        // The same sentence with its last character replaced by 0 must now be refused.
        assertNull(factory.createParser(noSignalId.dropLast(1) + "0").parse())
    }
}

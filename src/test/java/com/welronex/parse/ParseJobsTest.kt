/*
 * Checks the parse package end to end. Text lines go through ParserFactory and binary frames
 * through ByteParserFactory, and each parser's parse result carries the typed gisData. SplitUtils
 * cuts a mixed byte stream back into those frames, and CoordinateCovert, Utm and Wgs84ToUtm
 * convert between ECEF, geodetic and plane coordinates. Inputs come from Frames, which appends
 * valid checksums, so a test can change a field and still get past the checksum check. Utm keeps
 * its settings in a global config, so convertsWgs84AndPlane installs a new ConfigInf before
 * projecting.
 */
package com.welronex.parse

import com.welronex.parse.Frames.GGA
import com.welronex.parse.Frames.HEADINGA
import com.welronex.parse.Frames.HEADING_BODY
import com.welronex.parse.Frames.NAVI
import com.welronex.parse.Frames.hex
import com.welronex.parse.Frames.le
import com.welronex.parse.Frames.log
import com.welronex.parse.Frames.nmea
import com.welronex.parse.Frames.withCrc
import com.welronex.parse.data.bytes.BatteryData
import com.welronex.parse.data.bytes.GyroData
import com.welronex.parse.data.bytes.ImuData
import com.welronex.parse.data.bytes.InsData
import com.welronex.parse.data.bytes.NaviData
import com.welronex.parse.data.bytes.SatInfoData
import com.welronex.parse.data.nmea.BestPosData
import com.welronex.parse.data.nmea.GgaData
import com.welronex.parse.data.nmea.GstData
import com.welronex.parse.data.nmea.GsvData
import com.welronex.parse.data.nmea.HeadingData
import com.welronex.parse.data.nmea.HprData
import com.welronex.parse.data.nmea.NtrData
import com.welronex.parse.data.nmea.RefStationData
import com.welronex.parse.data.nmea.RmcData
import com.welronex.parse.data.nmea.TraData
import com.welronex.parse.shadow.ConfigInf
import com.welronex.parse.shadow.Utm
import com.welronex.parse.utils.CoordinateCovert
import com.welronex.parse.utils.SplitUtils
import com.welronex.parse.utils.Wgs84ToUtm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** One test per job of com.welronex.parse, through the classes an app calls. */
class ParseJobsTest {
    /**
     * The factory picks the parser from the line itself; the !! turns an unknown or rejected line
     * into a test failure.
     */
    private fun text(line: String) = ParserFactory.getInstance().createParser(line).parse()!!.gisData
    private fun bytes(frame: ByteArray) = ByteParserFactory.getInstance().createParser(frame).parse()!!.gisData

    @Test
    fun parsesEachTextKind() {
        // GGA gives ddmm.mmmm: 3109.77217289 becomes 31 + 9.77217289/60 = 31.16286955 degrees, and
        // 12118.44406940 becomes 121.30740116.
        val gga = text(GGA) as GgaData
        assertEquals(31.16286955, gga.latitude, 1e-8)
        assertEquals(121.30740116, gga.longitude, 1e-8)
        assertEquals(1, gga.fixQuality)
        // The RMC date field 071221 is read as day, month, year and returned as 2021-12-07.
        assertEquals("2021-12-07", (text("\$GPRMC,105426.80,A,3109.73768742,N,12118.46987929,E,0.031,142.7,071221,6.2,W,D*25") as RmcData).ymd)
        // nmea() appends the checksum; each satellite group is id, elevation, azimuth and SNR, so
        // 70,28,145,44 gives id 70, elevation 28 and noise 44.
        val gsv = text(nmea("\$GPGSV,2,1,07,70,28,145,44,71,67,081,46,72,34,359,40,77,16,245,35,1")) as GsvData
        assertEquals(listOf("70", "71", "72", "77"), gsv.satelliteInfoList.map { it.id })
        assertEquals(listOf(28, 67, 34, 16), gsv.satelliteInfoList.map { it.elevation })
        assertEquals(listOf(44, 46, 40, 35), gsv.satelliteInfoList.map { it.noise })
        assertTrue(gsv.canUse)
        // TRA and HPR return heading as a Float taken from the field after the time.
        assertEquals(188.43f, (text("\$GPTRA,123815.50,188.43,79.43,0.00,4,35,0.00,0000*7A") as TraData).heading)
        assertEquals("ABCD", (text(nmea("\$GPNTR,034400.00,1,0.000,+0.000,+0.000,+0.000,ABCD")) as NtrData).diffStationId)
        assertEquals(66.64f, (text("\$GNHPR,075120.00,066.64,-79.44,000.00,4,35,0.00,0999*46") as HprData).heading)
        // HEADINGA's heading is the fourth body field; HEADING2A is built with log() after the
        // value is changed, so its CRC still matches.
        assertEquals(146.5512, (text(HEADINGA) as HeadingData).heading, 0.0)
        assertEquals(146.6, (text(log("#HEADING2A,COM3,0,65.0,FINE,2207,444395.600,473164,28,18;" +
                HEADING_BODY.replace("146.5512", "146.6"))) as HeadingData).heading, 0.0)
        // REFSTATION carries ECEF X, Y, Z; the parser converts them to the same 34.2, 108.85 that
        // convertsEcefAndWgs84 checks.
        val ref = text("#REFSTATIONA,COM2,0,67.0,FINE,2203,364712.000,90531476,78792537,18;" +
                "00000000,-1706295.304,4997908.679,3565040.086,0,RTCMV3,\"0477\"*509c5c0c") as RefStationData
        assertEquals(34.2, ref.latitude, 1e-6)
        assertEquals(108.85, ref.longitude, 1e-6)
        val best = text(log("#BESTPOS2A,COM1,0,55.0,FINE,2207,444395.400,00000000,0000,18;SOL_COMPUTED,NARROW_INT," +
                "31.16286288,121.30740116,23.7386,11.1703,WGS84,0.0102,0.0089,0.0213,\"0477\",1.000,0.000,33,29,29,21,00,00,00,33")) as BestPosData
        assertEquals(31.16286288, best.latitude, 0.0)
        // altitudeError is the third of the three standard deviations, 0.0213.
        assertEquals(0.0213, best.altitudeError, 0.0)
        assertEquals(29, best.solSatellites)
        assertTrue(best.canUse)
        val gst = text("\$GPGST,024603.00,3.2,6.6,4.7,47.3,5.8,5.6,22.0*58") as GstData
        // GST: rms is the first number after the time and altitudeError is the last, 22.0.
        assertEquals(3.2, gst.rms, 0.0)
        assertEquals(22.0, gst.altitudeError, 0.0)
    }

    @Test
    fun parsesEachBinaryKind() {
        val battery = bytes(hex("0565550F0D0A")) as BatteryData
        // The expected voltage is written as the sum the parser forms from two frame bytes, scaled
        // by 0.00205.
        assertEquals((0x55 + 0x0F00) * 0.00205, battery.voltage, 1e-9)
        assertEquals(50, battery.persent)
        assertEquals(1, battery.charge)
        val gyro = bytes(hex("416C6C00005553004000C00020000000")) as GyroData
        assertEquals(listOf(90.0, -90.0, 45.0), listOf(gyro.rollAngle, gyro.pitchAngle, gyro.driftAngle))
        val imu = bytes(hex("555545332000000000fff60039fc76000000100003f33dffff000000000000008b000000006938")) as ImuData
        // IMU angles are raw 16-bit counts times 360/65536, so -10 counts come to about -0.0549
        // degrees.
        assertEquals(-10 * 360.0 / 65536, imu.roll, 1e-12)
        assertEquals(-906 * 360.0 / 65536, imu.yaw, 1e-12)
        // Built little-endian in 96 bytes: a four-byte tag, then time, latitude, longitude and
        // height as doubles, and the status int at offset 92.
        val ins = bytes(le(96).put(hex("666d696e")).putDouble(72009.035).putDouble(34.2122).putDouble(108.828)
            .putDouble(423.05).putInt(92, 7).array()) as InsData
        assertEquals("15:20:09", ins.time)
        assertEquals(108.828, ins.longitude, 0.0)
        assertEquals(7, ins.status)
        // The NAVI frame must give the same time and position as the INS frame, within the stated
        // tolerances.
        val navi = bytes(hex(NAVI)) as NaviData
        assertEquals("15:20:09", navi.time)
        assertEquals(34.2122231, navi.latitude, 1e-7)
        assertEquals(108.8280301, navi.longitude, 1e-7)
        assertEquals(423.05, navi.altitude, 1e-4)
        assertEquals(listOf(0, 1, 0), listOf(navi.isInit, navi.ppsValid, navi.rtkValid))
    }

    /** Message 60079 (the parser's demo), message 43 (merged frequencies) and the AA 44 B5 layout. */
    @Test
    fun parsesSatInfoLayouts() {
        val m60079 = bytes(Frames.satInfoDemo) as SatInfoData
        // The demo frame reports 36 satellites; only the first three PRNs are checked.
        assertEquals(36, m60079.satelliteCount)
        assertEquals(listOf(4, 7, 9), m60079.satelliteInfoList.take(3).map { it.prn })

        // One 44-byte record: sv as a short at offset 0, SNR as a short at 32 and the system code
        // as an int at 40.
        fun record(sv: Int, snr: Int, system: Int) = le(44).putShort(0, sv.toShort()).putShort(32, snr.toShort()).putInt(40, system).array()
        // Message 43 with a count of 4 records: the two records for sv 5 merge into one satellite
        // with l1 40 and l2 35, leaving 3, and system codes 3 and 4 turn sv 11 and 20 into PRNs 85
        // and 180.
        val m43 = bytes(withCrc(le(28).put(hex("aa44121c2b00")).array() + le(4).putInt(4).array() +
                record(5, 40, 0) + record(5, 35, 0) + record(11, 30, 3 shl 16) + record(20, 33, 4 shl 16))) as SatInfoData
        assertEquals(listOf(5, 85, 180), m43.satelliteInfoList.map { it.prn })
        assertEquals(listOf(40, 35), m43.satelliteInfoList[0].let { listOf(it.l1, it.l2) })
        assertEquals(3, m43.satelliteCount)

        // A 30-byte header (the short 26 goes right after the first six bytes, the byte 2 at
        // offset 24), then an 8-byte and a 12-byte satellite block; only the second has an l2
        // value.
        val b5 = bytes(withCrc(le(30).put(hex("aa44b5000000")).putShort(26).put(24, 2.toByte()).array() +
                hex("0c3b012d29280001") + hex("1e1000142625000200210000"))) as SatInfoData
        assertEquals(listOf(12, 30), b5.satelliteInfoList.map { it.prn })
        assertEquals(listOf(315, 16), b5.satelliteInfoList.map { it.azimuth })
        assertEquals(listOf(41, 38), b5.satelliteInfoList.map { it.noise })
        assertEquals(listOf(0, 33), b5.satelliteInfoList.map { it.l2 })
    }

    @Test
    fun splitsStreamIntoFrames() {
        // a binary frame whose payload holds "\r\n"
        val crlfInside = Frames.withCrc(hex("aa44b5000000" + "0a00") + ByteArray(16) + "ab\r\ncdefgh".toByteArray())
        // Eight pieces, starting with two bytes before the first GGA; each must come back whole,
        // in order and with the text flag listed below.
        val frames = listOf(hex("0001"), "$GGA\r\n".toByteArray(), hex("0565550F0D0A"), Frames.satInfoDemo, crlfInside,
            "$HEADINGA\r\n".toByteArray(), hex(NAVI), "$GGA\r\n".toByteArray())
        val stream = frames.reduce { a, b -> a + b }
        val sizes = listOf(7, 13, 29, 5)
        // Cut points step by 7, 13, 29, 5 in turn: 0, 7, 20, 49, 54, 61 and so on, stopping at the
        // end of the stream.
        val uneven = generateSequence(0 to 0) { (at, i) -> at + sizes[i % 4] to i + 1 }.map { it.first }
            .takeWhile { it < stream.size }.toList()
        // Fed whole, a byte at a time, in pieces of 50, and in uneven pieces.
        for (starts in listOf(listOf(0), stream.indices.toList(), stream.indices.step(50).toList(), uneven)) {
            val out = ArrayList<Pair<ByteArray, Boolean>>()
            // A new splitter for each feeding pattern, since it carries partial frames from one
            // call to the next.
            val split = SplitUtils()
            (starts + stream.size).zipWithNext().forEach { (from, to) ->
                split.splitGpsData(stream.copyOfRange(from, to)) { frame, isText -> out.add(frame to isText) }
            }
            assertEquals(frames.size, out.size)
            frames.forEachIndexed { i, f -> assertArrayEquals(f, out[i].first) }
            // crlfInside comes back whole and flagged binary, so a CR LF inside a binary frame
            // does not end it.
            assertEquals(listOf(true, true, false, false, false, true, false, true), out.map { it.second })
        }
    }

    /** ecefToWgs84 gives lat, lon, h; wgs84ToEcef takes lon, lat, h. */
    @Test
    fun convertsEcefAndWgs84() {
        // Round trip for the REFSTATION point: about 34.2, 108.85 and 397 m, then back to X, Y, Z
        // within a millimetre.
        val (lat, lon, h) = CoordinateCovert.ecefToWgs84(-1706295.304, 4997908.679, 3565040.086)
        assertEquals(34.2, lat, 1e-6)
        assertEquals(108.85, lon, 1e-6)
        assertEquals(397.0, h, 1e-2)
        val (x, y, z) = CoordinateCovert.wgs84ToEcef(lon, lat, h)
        assertEquals(-1706295.304, x, 1e-3)
        assertEquals(4997908.679, y, 1e-3)
        assertEquals(3565040.086, z, 1e-3)
    }

    /** Both plane projections agree with each other and invert back to the same point. */
    @Test
    fun convertsWgs84AndPlane() {
        // A new ConfigInf lets latLonToPlane choose the zone; afterwards the config holds the
        // chosen central meridian.
        Utm.config = ConfigInf()
        val (north, east) = Utm.latLonToPlane(31.16, 121.31, 20.0)
        // the centre of the 6° zone 120..126
        assertEquals(123.0, Utm.config.centralMeridian, 0.0)
        val (lat, lon, h) = Utm.planeToLatLon(north, east, 20.0)
        // Rounded to 8 decimals so floating-point residue does not break list equality.
        assertEquals(listOf(31.16, 121.31, 20.0), listOf(lat, lon, h).map { Math.round(it * 1e8) / 1e8 })
        // utmB2x takes lon, lat and an explicit meridian and returns north, east, which must match
        // Utm's result.
        val xy = Wgs84ToUtm.utmB2x(121.31, 31.16, lo = 123.0)
        assertEquals(north, xy[0], 1e-3)
        assertEquals(east, xy[1], 1e-3)
        // midType = true takes the meridian from the longitude and must give the same easting.
        assertEquals(east, Wgs84ToUtm.utmB2x(121.31, 31.16, midType = true)[1], 1e-3)
        // a longitude past 180 takes the meridian of the same place west of it
        assertEquals(Wgs84ToUtm.utmB2x(-179.0, 31.16, midType = true).toList(), Wgs84ToUtm.utmB2x(181.0, 31.16, midType = true).toList())
        // utmX2b with meridian 123 brings the plane point back to the same latitude and longitude.
        val (lat2, lon2) = Wgs84ToUtm.utmX2b(xy[0], xy[1], 123.0)
        assertEquals(listOf(31.16, 121.31), listOf(lat2, lon2).map { Math.round(it * 1e8) / 1e8 })
    }
}

/*
 * Builds a single byte stream from a capture file and replays it through SplitUtils in 64-byte
 * pieces, then prints one line per frame. Lines starting with '$' or '#' become text bytes; every
 * other line is decoded as hex. The callback says whether each frame is text, and that picks the
 * parser factory. describe then formats the parsed data by its runtime type. The same SplitUtils
 * instance receives every piece, so any state it keeps between calls carries across piece
 * boundaries.
 */
package com.welronex.example

import com.welronex.parse.ByteParserFactory
import com.welronex.parse.ParserFactory
import com.welronex.parse.data.bytes.BatteryData
import com.welronex.parse.data.bytes.ImuData
import com.welronex.parse.data.bytes.NaviData
import com.welronex.parse.data.bytes.SatInfoData
import com.welronex.parse.data.nmea.GgaData
import com.welronex.parse.data.nmea.GsvData
import com.welronex.parse.data.nmea.HeadingData
import com.welronex.parse.data.nmea.RefStationData
import com.welronex.parse.data.nmea.TraData
import com.welronex.parse.exception.GpsParserException
import com.welronex.parse.utils.SplitUtils
import java.io.File

/**
 * Reads a receiver capture (text lines as they are, binary frames as hex lines), feeds it to
 * SplitUtils in 64-byte pieces as a serial or Bluetooth stream arrives, and prints what each frame
 * parses into: ParserFactory for text frames, ByteParserFactory for binary ones.
 */
fun main(args: Array<String>) {
    // readLines strips line endings, so text lines get "\r\n" added back. reduce needs at least
    // one element, so an empty or all-blank capture throws here before any parsing.
    val stream = File(args.firstOrNull() ?: "example/capture.txt").readLines().filter { it.isNotBlank() }
        .map { if (it[0] == '$' || it[0] == '#') "$it\r\n".toByteArray() else hexToBytes(it) }
        .reduce { a, b -> a + b }
    val splitUtils = SplitUtils()
    // chunked keeps the last piece short when the total is not a multiple of 64; for example, 150
    // bytes give pieces of 64, 64 and 22.
    stream.asList().chunked(64).forEach { piece ->
        splitUtils.splitGpsData(piece.toByteArray()) { frame, isText ->
            try {
                // trim drops the "\r\n" added while loading, so the text parser gets the bare
                // sentence.
                val parser = if (isText) ParserFactory.getInstance().createParser(String(frame).trim())
                else ByteParserFactory.getInstance().createParser(frame)
                // A null from parse(), or a null gisData, prints as "rejected" through describe.
                println("${parser.key}: " + describe(parser.parse()?.gisData))
            } catch (e: GpsParserException) {
                // Only GpsParserException is caught, from createParser or parse; the frame is
                // reported by its size and the exception's code.
                println("${frame.size} bytes: no parser (${e.code})")
            }
        }
    }
}

/**
 * The first branch matching the runtime type wins; any other type falls back to its toString.
 */
private fun describe(data: Any?): String = when (data) {
    null -> "rejected"
    is GgaData -> "lat %.6f lon %.6f fix %d, %s".format(data.latitude, data.longitude, data.fixQuality, data.time)
    is GsvData -> "${data.satelliteCount} in view: " + data.satelliteInfoList.joinToString { "${it.id} snr ${it.noise}" }
    is HeadingData -> "heading ${data.heading} pitch ${data.pitch} (${data.posType})"
    is RefStationData -> "station ${data.stationId} lat %.6f lon %.6f h %.2f".format(data.latitude, data.longitude, data.altitude)
    is TraData -> "heading ${data.heading} pitch ${data.pitch} roll ${data.roll}"
    is BatteryData -> "%.3f V, %d %%, charging %d".format(data.voltage, data.persent, data.charge)
    is NaviData -> "time ${data.time} lat %.4f lon %.4f alt %.2f".format(data.latitude, data.longitude, data.altitude)
    is SatInfoData -> "${data.satelliteCount} satellites, first PRNs " + data.satelliteInfoList.take(5).map { it.prn }
    is ImuData -> "roll %.3f pitch %.3f yaw %.3f".format(data.roll, data.pitch, data.yaw)
    else -> data.toString()
}

/**
 * Each two characters become one byte, so "0A1F" gives 10 and 31, and "FF" wraps to -1 through
 * toByte. An odd-length line drops its last character, and a non-hex pair throws
 * NumberFormatException.
 */
private fun hexToBytes(hex: String) = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

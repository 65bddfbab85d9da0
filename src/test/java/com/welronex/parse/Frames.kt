package com.welronex.parse

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Test inputs with valid checksums, built as a receiver sends them. */
object Frames {
    const val GGA = "\$GPGGA,120037.70,3109.77217289,N,12118.44406940,E,1,05,5.0,23.7386,M,11.1703,M,,*5A"
    const val HEADING_BODY = "SOL_COMPUTED,NARROW_INT,0.0022,146.5512,69.3551,0.0000,37.4763,13.1545,\"999\",33,29,29,21,1,00,3,f3"
    const val HEADINGA = "#HEADINGA,COM3,0,65.0,FINE,2207,444395.400,473164,28,18;$HEADING_BODY*6bf8eb8a"
    const val NAVI = "aa556688f6285c8f9094f14055fa64202a1b4140a1e6f571fe345b40000000e0cc707a40cf7b893a98512d3b8422b43b93a80b3f1fde56be18cdef3d0000000036851cbba0be17bc68ce7fbfac45d0bbb026d5bc48918a3c617f0242021a010008296564"

    /** The 614-byte message-60079 frame that SatInfoParser carries as its demo. */
    val satInfoDemo: ByteArray get() = hex(com.welronex.parse.parser.bytes.SatInfoParser(ByteArray(0)).demo)

    /** Appends "*hh", the XOR of the characters after '$'. */
    fun nmea(body: String) = body + "*%02X".format(body.drop(1).fold(0) { x, c -> x xor c.code })

    /** Appends "*crc", the receivers' CRC32 of the characters after '#'. */
    fun log(body: String) = body + "*%08x".format(crc(body.drop(1).toByteArray()))

    /** Appends the CRC32 of the frame, little-endian. */
    fun withCrc(body: ByteArray) = body + le(4).putInt(crc(body)).array()

    /**
     * Reflected polynomial 0xEDB88320 with a start value of 0 and no final inversion, unlike
     * java.util.zip.CRC32; empty input gives 0.
     */
    fun crc(data: ByteArray): Int {
        var c = 0
        for (b in data) {
            c = c xor (b.toInt() and 0xff)
            repeat(8) { c = if (c and 1 != 0) (c ushr 1) xor 0xEDB88320.toInt() else c ushr 1 }
        }
        return c
    }

    /**
     * Expects an even number of hex digits; an odd last digit is dropped.
     */
    fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    fun le(size: Int): ByteBuffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
}

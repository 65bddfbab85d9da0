/*
 * Runs SnPnParser.parseHardWare under Robolectric on a CRLF-separated reply and checks that
 * entries 0 to 3 hold the model, ID, PN and SN values in that order.
 */
package com.welronex.parse

import com.welronex.parse.parser.SnPnParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnPnParserTest {
    @Test
    fun readsModelIdPnAndSn() {
        val hw = SnPnParser.parseHardWare("VERSION 2.1\r\nLS-GNSS-T: L500\r\nID:A1B2C3\r\nPN:12345678901\r\nSN:1234567890\r\n")
        assertEquals(listOf("L500", "A1B2C3", "12345678901", "1234567890"), (0..3).map { hw[it] })
    }
}

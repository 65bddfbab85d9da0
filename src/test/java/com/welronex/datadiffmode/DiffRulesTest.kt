/*
 * Robolectric tests for the DiffCallBack states. Each test configures a source through Kit, hands
 * it to DiffHelper with setDiffModel, starts it, and waits on a Recorder for the state or data it
 * reports. They cover the differential age read from GGA, CmccSDK throttling, the mapping of
 * account, network and service codes to DiffState, refused mount-point requests, a stop during
 * reconnect, and radio read-back. Kit.setUp gives each test a fresh Recorder, and Kit.tearDown
 * stops every source singleton afterwards, because all the SDK instances are shared across tests.
 */
package com.welronex.datadiffmode

import com.welronex.datadiffmode.DiffCallBack.DiffState
import com.welronex.datadiffmode.DiffCallBack.DiffState.ACCOUNTISEMPTY
import com.welronex.datadiffmode.DiffCallBack.DiffState.AUTHFAILURE
import com.welronex.datadiffmode.DiffCallBack.DiffState.FAILURE
import com.welronex.datadiffmode.DiffCallBack.DiffState.GGAERROR
import com.welronex.datadiffmode.DiffCallBack.DiffState.NETWORKERROR
import com.welronex.datadiffmode.DiffCallBack.DiffState.REPEATLOGIN
import com.welronex.datadiffmode.DiffCallBack.DiffState.RETRYTOMANYTIMES
import com.welronex.datadiffmode.DiffCallBack.DiffState.SUCCESS
import com.welronex.datadiffmode.cmcc.CmccSDK
import com.welronex.datadiffmode.corsplus.CorsPlusSDK
import com.welronex.datadiffmode.qianxun.QxSDK
import com.welronex.datadiffmode.tcp.TcpSdk
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: GGA reading, throttling, account answers, state mapping, read-back. */
@RunWith(RobolectricTestRunner::class)
class DiffRulesTest {
    private lateinit var rec: Recorder
    private val helper get() = Kit.helper

    @Before
    fun setUp() {
        rec = Kit.setUp()
    }

    @After
    fun tearDown() = Kit.tearDown()

    /** Starts the helper's model afresh and waits for state. */
    private fun expect(state: DiffState) {
        // Clearing before the start means await cannot match a state left over from the previous
        // run of the same model.
        rec.clear()
        helper.startDiff()
        rec.await(state)
    }

    @Test
    fun diffAgeIsGgaField13OrMinusOne() {
        val source = TcpSdk.instance
        // With no callback there is no GGA to read, so the age is -1.0.
        source.diffCallBack = null
        assertEquals(-1.0, source.getDiffDelayTime(), 0.0)
        // Age "2.5" gives 2.5; an empty age field, a sentence with no thirteenth field, and an
        // empty string each give -1.0.
        val ages = listOf(Kit.gga("1", age = "2.5"), Kit.gga("1", age = ""), "\$GPGGA,1,2", "").map {
            source.diffCallBack = Recorder(it)
            source.getDiffDelayTime()
        }
        assertEquals(listOf(2.5, -1.0, -1.0, -1.0), ages)
    }

    /** Six high ages pass every chunk, the next six every second one, then every third. */
    @Test
    fun cmccThrottlesCorrectionsWhileTheDiffAgeStaysHigh() {
        val cmcc = Kit.cmcc(rec, "", "", "", deviceId = "SN001")
        // Throttling only applies while isNeedControl is set; tearDown clears it again.
        cmcc.isNeedControl = true
        // Age 9.0 keeps the differential age high for every chunk.
        rec.gga = Kit.gga("020011.00", age = "9.0")
        helper.setDiffModel(cmcc)
        helper.startDiff()
        // 40 log marks cover the expected prefix: 6×3 + 3×5 + 7 = 40.
        Kit.until { rec.log.length >= 40 }
        assertTrue(rec.log.toString(), rec.log.startsWith("ssd".repeat(6) + "ssssd".repeat(3) + "ssssssd"))
    }

    /** A GGA too short to hold a position still goes up, and the corrections come. */
    @Test
    fun cmccStreamsWithAShortGga() {
        // This GGA holds only a time and a latitude.
        rec.gga = "\$GPGGA,020012.00,3112.50"
        helper.setDiffModel(Kit.cmcc(rec, "", "", "", deviceId = "SN001"))
        helper.startDiff()
        assertTrue(Kit.fromCaster(rec.awaitData()))
    }

    @Test
    fun cmccAccountAnswersAndRetryLimit() {
        val cmcc = Kit.cmcc(rec, "app-1", "app-secret", "")
        helper.setDiffModel(cmcc)
        // An empty device SN ends in FAILURE.
        expect(FAILURE)
        cmcc.setDeviceSn("SN002")
        // SN002 with a valid app gives ACCOUNTISEMPTY.
        expect(ACCOUNTISEMPTY)
        cmcc.setAppIdAndSecret("app-1", "wrong")
        cmcc.setDeviceSn("SN001")
        // A wrong secret gives AUTHFAILURE.
        expect(AUTHFAILURE)
        Kit.cmcc(rec, "", "", "", deviceId = "SN002")
        expect(AUTHFAILURE)
        Kit.cmcc(rec, "app-1", "app-secret", "SN001").setServerUrl("http://127.0.0.1:${Kit.closedPort()}")
        // A server URL on a closed port keeps failing until the retry limit is reported.
        expect(RETRYTOMANYTIMES)
        assertFalse(SUCCESS in rec.states)
    }

    @Test
    fun refusalsAndLostLinksMapToStates() {
        // Uses a CORS account with a bad password.
        helper.setDiffModel(Kit.cors(rec, password = "bad"))
        expect(AUTHFAILURE)
        helper.setDiffModel(Kit.sixents(rec, secret = "bad"))
        expect(AUTHFAILURE)
        // Nothing listens on the port, so the connection is refused.
        helper.setDiffModel(Kit.sixents(rec, port = Kit.closedPort()))
        expect(NETWORKERROR)
        helper.setDiffModel(TcpSdk.instance.apply {
            setServerIp("127.0.0.1"); setServerPort(Kit.closedPort()); setDeviceId("DEV-T"); diffCallBack = rec
        })
        expect(NETWORKERROR)
        val qx = QxSDK.instance.apply { setDeviceId("SN002"); diffCallBack = rec }
        helper.setDiffModel(qx)
        // The service refuses device SN002.
        expect(AUTHFAILURE)
        // a key that the service refuses: a fresh key is asked for up to maxCount times
        qx.setDeviceId("SN003")
        expect(RETRYTOMANYTIMES)
        // expect cleared the states before the SN003 run, so all five AUTHFAILURE entries come
        // from that run.
        assertEquals(5, rec.states.count { it == AUTHFAILURE })
        // Checks the code conversion directly, with no network involved.
        assertEquals(listOf(SUCCESS, NETWORKERROR, GGAERROR, GGAERROR, REPEATLOGIN, FAILURE),
            listOf(0, -101, -201, -202, -313, -314).map(qx::changeXQCodeToUsCode))
    }

    /** A caster that refuses the mount-point list or the CORS+ login ends the wait with no mount points. */
    @Test
    fun refusedListRequestsEndTheWait() = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { server ->
        thread(isDaemon = true) {
            // Answers each connection with one read and a 401 reply. runCatching absorbs the
            // accept failure once the server socket closes.
            while (!server.isClosed) runCatching {
                server.accept().use {
                    it.getInputStream().read(ByteArray(1024))
                    it.getOutputStream().write("HTTP/1.0 401 Unauthorized\r\n\r\n".toByteArray())
                }
            }
        }
        // Both callbacks feed one queue. Each poll waits up to 10 s, so a callback that never
        // comes yields null and the assertion fails.
        val lists = LinkedBlockingQueue<List<String>>()
        helper.getMountPointsList(Kit.cors(rec), "127.0.0.1", server.localPort) { lists.put(it) }
        helper.loginCorsPlus(CorsPlusSDK.instance, "user", "bad", "127.0.0.1", server.localPort) { lists.put(it) }
        assertEquals(listOf(emptyList<String>(), emptyList()), listOf(lists.poll(10, SECONDS), lists.poll(10, SECONDS)))
    }

    /** A stop while a dropped TCP or NTRIP link waits to reconnect ends it: no new link, no data. */
    @Test
    fun stopDuringTheReconnectWaitHolds() {
        // Runs the same scenario for TcpSdk and CorsSDK; each lambda builds its source against the
        // port of a fresh server.
        for (source in listOf<(Int) -> DiffModeInf>(
            { port -> TcpSdk.instance.apply { setServerIp("127.0.0.1"); setServerPort(port); setDeviceId("DEV-T"); diffCallBack = rec } },
            { port -> Kit.cors(rec).apply { setServerPort(port) } })) {
            val accepts = AtomicInteger()
            // answers each link with "ICY 200 OK" and the corrections, then drops it once they are read
            ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { server ->
                thread(isDaemon = true) {
                    while (!server.isClosed) runCatching {
                        server.accept().use {
                            // A 300 ms read timeout, caught by runCatching, lets the server go on
                            // when the client sends nothing first.
                            it.soTimeout = 300
                            runCatching { it.getInputStream().read(ByteArray(1024)) }
                            it.getOutputStream().write("ICY 200 OK\r\n".toByteArray())
                            // Sends the stream twice, 100 ms apart.
                            repeat(2) { _ -> Thread.sleep(100); it.getOutputStream().write(Kit.RTCM) }
                            Thread.sleep(300)
                            // Half-closes the link, then drains until the client closes its side.
                            it.shutdownOutput()
                            runCatching { it.getInputStream().readBytes() }
                        }
                        // Counted only after a link has ended.
                        accepts.incrementAndGet()
                    }
                }
                helper.setDiffModel(source(server.localPort))
                expect(SUCCESS)
                // the link dropped; the retry comes 1 s + 3 s later
                Thread.sleep(2000)
                // Stops at 2 s, inside the reconnect wait, then waits past the point where the
                // retry would have come.
                helper.stopDiff()
                rec.clear()
                Thread.sleep(4000)
                // Only the first link was ever accepted.
                assertEquals(1, accepts.get())
                assertEquals(0, rec.bytes().size)
                assertFalse(SUCCESS in rec.states)
            }
        }
    }

    @Test
    fun radioSettingFailsWhenTheReadBackDiffers() = Modem().use { modem ->
        val radio = Kit.radio(rec, modem)
        // The Modem is closed by use when the test ends, which stops socat.
        helper.setDiffModel(radio)
        helper.startDiff()
        // Set only after startDiff, so that only the ATS104 sent by setRadio is ignored.
        modem.acceptStation = false
        // setRadio asks for station 12345. The modem keeps 00000, the value set when ATS101=2
        // arrived, so the read-back differs and the call returns false.
        assertFalse(runBlocking { helper.setRadio(radio, "12345", "", "", "") })
        assertEquals("00000", modem.station)
    }
}

/*
 * Tests each correction data source (TCP, CORS, CORS plus, station, CMCC, QX, sixents and radio)
 * as an app runs it through DiffHelper. Kit.setUp gives each test a fresh Recorder and
 * Kit.tearDown runs after it; Kit supplies the local caster, the API and ready-made models. A
 * typical test sets rec.gga, sets the model on the helper and starts it, then awaits the states in
 * rec. It checks that the data came from the caster and waits until the caster received that GGA
 * sentence.
 */
package com.welronex.datadiffmode

import com.google.gson.Gson
import com.welronex.datadiffmode.DiffCallBack.DiffState.AUTHFAILURE
import com.welronex.datadiffmode.DiffCallBack.DiffState.AUTHSUCCESS
import com.welronex.datadiffmode.DiffCallBack.DiffState.DISCONNECT
import com.welronex.datadiffmode.DiffCallBack.DiffState.STARTSUCCESS
import com.welronex.datadiffmode.DiffCallBack.DiffState.SUCCESS
import com.welronex.datadiffmode.cmcc.CmccSDK
import com.welronex.datadiffmode.corsplus.CorsPlusSDK
import com.welronex.datadiffmode.qianxun.QxSDK
import com.welronex.datadiffmode.station.StationSdk
import com.welronex.datadiffmode.tcp.TcpSdk
import com.welronex.netlib.net.model.PostInfo
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One test per job: each source as an app runs it through DiffHelper. */
@RunWith(RobolectricTestRunner::class)
class DiffJobsTest {
    private lateinit var rec: Recorder
    /**
     * Both are read anew from Kit on each access.
     */
    private val helper get() = Kit.helper
    private val caster get() = Kit.caster

    @Before
    fun setUp() {
        rec = Kit.setUp()
    }

    @After
    fun tearDown() = Kit.tearDown()

    @Test
    fun helperStartsRestartsAndSwapsModels() {
        val six = Kit.sixents(rec)
        helper.setDiffModel(six)
        // The device id set on the helper reaches the current model.
        helper.setDeviceId("DEV-1")
        assertEquals("DEV-1", six.getDeviceId())
        helper.startDiff()
        rec.awaitData()
        // A restart reports DISCONNECT, after which data flows again.
        helper.restartDiff()
        rec.await(DISCONNECT)
        rec.clear()
        rec.awaitData()
        rec.clear()
        // Swapping in TcpSdk without starting it stops the old source.
        helper.setDiffModel(TcpSdk.instance)
        Thread.sleep(200)
        val size = rec.bytes().size
        Thread.sleep(400)
        // The byte count stays the same across 400 ms, so no data arrives after the swap.
        assertEquals(size, rec.bytes().size)
        assertFalse(DISCONNECT in rec.states)
        assertEquals("", helper.getBaseName())
    }

    @Test
    fun tcpStreamsAndTakesGga() {
        val tcp = TcpSdk.instance.apply {
            setServerIp("127.0.0.1"); setServerPort(Kit.port); setDeviceId("DEV-T"); diffCallBack = rec
        }
        // Each test uses a different GGA time field, so its sentence can be told apart in the
        // caster's record.
        rec.gga = Kit.gga("020002.00")
        helper.setDiffModel(tcp)
        helper.startDiff()
        rec.await(SUCCESS)
        assertTrue(Kit.fromCaster(rec.awaitData()))
        Kit.until { rec.gga in caster.receivedGga() }
        helper.stopDiff()
        rec.await(DISCONNECT)
    }

    @Test
    fun corsStreamsNtripAndListsMountPoints() {
        val cors = Kit.cors(rec)
        rec.gga = Kit.gga("020003.00")
        helper.setDiffModel(cors)
        helper.startDiff()
        rec.await(STARTSUCCESS)
        assertTrue(Kit.fromCaster(rec.awaitData()))
        assertTrue(SUCCESS in rec.states)
        Kit.until { rec.gga in caster.receivedGga() }
        helper.stopDiff()
        // The mount point list is fetched both as a suspend call and through a callback, and both
        // must match Kit.MOUNTS.
        assertEquals(Kit.MOUNTS, runBlocking { helper.getMountPointsList(cors, "127.0.0.1", Kit.port) })
        helper.stopDiff()
        val lists = LinkedBlockingQueue<List<String>>()
        helper.getMountPointsList(cors, "127.0.0.1", Kit.port) { lists.put(it) }
        assertEquals(Kit.MOUNTS, lists.poll(10, SECONDS))
        helper.stopDiff()
        // Reconfiguring with an unknown user makes the next start end in AUTHFAILURE.
        Kit.cors(rec, user = "nobody")
        helper.startDiff()
        rec.await(AUTHFAILURE)
    }

    @Test
    fun corsPlusLogsInThenStreamsBoundToItsBase() {
        val plus = CorsPlusSDK.instance
        val mounts = runBlocking { helper.loginCorsPlus(plus, "user", "pass", "127.0.0.1", Kit.port) }
        assertEquals(listOf("MP1", "NODE1", "DEMO"), mounts)
        plus.apply {
            setServerIp("127.0.0.1"); setUserName("user"); setPassWord("pass"); setMountPoint(mounts[0])
            setBaseName("BASE1"); setDeviceId("DEV-P"); diffCallBack = rec
        }
        helper.setDiffModel(plus)
        // A one-shot loopback server on an ephemeral port captures the request head, read line by
        // line up to the first blank line.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            plus.setServerPort(server.localPort)
            helper.startDiff()
            server.soTimeout = 10_000
            val head = server.accept().use { it.getInputStream().bufferedReader().lineSequence().takeWhile { l -> l.isNotEmpty() }.toList() }
            // The request must bind the base name and carry the device id as SN.
            assertTrue(head.toString(), "Bind-Station:BASE1" in head && "SN: DEV-P" in head)
            helper.stopDiff()
        }
        plus.setServerPort(Kit.port)
        rec.gga = Kit.gga("020004.00")
        helper.startDiff()
        rec.await(STARTSUCCESS)
        assertTrue(Kit.fromCaster(rec.awaitData()))
        Kit.until { rec.gga in caster.receivedGga() }
    }

    /** The only test that starts StationSdk, so its first start takes the second caster. */
    @Test
    fun stationAlternatesCastersAndNamesItsBase() {
        val station = StationSdk.instance.apply {
            setServerIp("127.0.0.1", "127.0.0.2"); setServerPort(Kit.port); setUserName("station"); setPassWord("pw")
            baseName = "BASE1"; setDeviceId("DEV-S"); diffCallBack = rec
        }
        helper.setDiffModel(station)
        helper.startDiff()
        Thread.sleep(1000)
        // Within 1 s no SUCCESS arrives and the base name stays empty.
        assertFalse(SUCCESS in rec.states)
        assertEquals("", helper.getBaseName())
        // The restart moves to the other address, succeeds, and sets the base name.
        helper.restartDiff()
        rec.await(SUCCESS)
        assertEquals("BASE1", helper.getBaseName())
    }

    @Test
    fun cmccFetchesItsAccountStreamsAndReportsStatus() {
        val cmcc = Kit.cmcc(rec, "app-1", "app-secret", "SN001")
        // A latitude of 3112.50,S is 31 + 12.5/60 = 31.208333 degrees, negative because it is
        // south.
        rec.gga = Kit.gga("020006.00", lat = "3112.50,S")
        helper.setDiffModel(cmcc)
        helper.startDiff()
        rec.await(STARTSUCCESS)
        assertTrue(Kit.fromCaster(rec.awaitData()))
        Kit.until { rec.gga in caster.receivedGga() }
        // syncCmccCount is set to 10 before the test waits for a status report.
        cmcc.syncCmccCount = 10
        Kit.until { Kit.api.statusReports().any { "PHONE-C" in it } }
        val report = Gson().fromJson(Kit.api.statusReports().last { "PHONE-C" in it }, PostInfo::class.java)
        // The report carries the phone id, the SN, 7, true, the parsed latitude and a longitude of
        // 121.5.
        assertEquals(PostInfo("PHONE-C", "SN001", 7, true, report.latitude, 121.5), report)
        assertEquals(-31.208333, report.latitude, 1e-6)
        helper.stopDiff()

        // With an empty app id, secret and SN, only the device id SN001 is given; the report then
        // reads "SN001:CMCC-0001".
        Kit.cmcc(rec, "", "", "", deviceId = "SN001")
        rec.clear()
        helper.startDiff()
        rec.await(SUCCESS)
        cmcc.syncCmccCount = 10
        Kit.until { "SN001:CMCC-0001" in Kit.api.statusReports() }
    }

    @Test
    fun qxFetchesItsKeyAuthenticatesAndStreams() {
        val qx = QxSDK.instance.apply { setDeviceId("SN001"); diffCallBack = rec }
        rec.gga = Kit.gga("020007.00")
        helper.setDiffModel(qx)
        helper.startDiff()
        rec.await(AUTHSUCCESS)
        rec.await(STARTSUCCESS)
        assertTrue(Kit.fromCaster(rec.awaitData()))
        assertTrue(SUCCESS in rec.states)
        Kit.until { rec.gga in caster.receivedGga() }
        // a restart asks for the key again under the QX code that it took as its device id
        rec.clear()
        helper.restartDiff()
        rec.await(STARTSUCCESS)
        assertTrue(Kit.fromCaster(rec.awaitData()))
        helper.stopDiff()
        assertTrue(DISCONNECT in rec.states)
    }

    @Test
    fun sixentsStreamsWithItsKeyAndSendsGga() {
        rec.gga = Kit.gga("020008.00")
        helper.setDiffModel(Kit.sixents(rec))
        helper.startDiff()
        // STARTSUCCESS is already recorded when startDiff returns, with no wait.
        assertTrue(STARTSUCCESS in rec.states)
        assertTrue(Kit.fromCaster(rec.awaitData()))
        assertTrue(SUCCESS in rec.states)
        Kit.until { rec.gga in caster.receivedGga() }
        helper.stopDiff()
        assertTrue(DISCONNECT in rec.states)
    }

    @Test
    fun radioPassesModemBytesOnUntilThePortCloses() = Modem().use { modem ->
        helper.setDiffModel(Kit.radio(rec, modem))
        helper.startDiff()
        modem.write(Kit.RTCM)
        Kit.until { rec.bytes().size >= Kit.RTCM.size }
        // The bytes written to the modem reach the recorder unchanged.
        assertArrayEquals(Kit.RTCM, rec.bytes())
        assertTrue(STARTSUCCESS in rec.states)
        helper.stopDiff()
        rec.await(DISCONNECT)
    }

    @Test
    fun radioReadsAndSetsItsChannel() = Modem().use { modem ->
        val radio = Kit.radio(rec, modem)
        helper.setDiffModel(radio)
        helper.startDiff()
        val info = LinkedBlockingQueue<List<String>>()
        helper.getRadioInfo(radio) { info.put(it) }
        // The radio info reads as send frequency, receive frequency and channel.
        assertEquals(listOf("438.12500", "436.12500", "35"), info.poll(10, SECONDS))
        assertTrue(runBlocking { helper.setRadio(radio, "", "437.0", "439.0", "12") })
        // setRadio's third argument becomes the modem's receive frequency and its fourth the send
        // frequency: 437.0 is stored as receive and 439.0 as send.
        assertEquals(listOf("439.0", "437.0", "12"), listOf(modem.send, modem.receive, modem.channel))
    }
}

/*
 * Runs the NTRIP client NtrIpUtils and the plain TCP client TcpUtils against a local
 * CorrectionCaster and against bare sockets, checking the states, correction bytes and mount-point
 * lists they report. One Recorder implements both callback interfaces and keeps everything in
 * thread-safe holders, since the clients call back from their own threads while the test thread
 * polls with waitFor. Some tests feed parseData by hand on a client that is never started, to
 * check how caster replies map to states and how the source table is read. Others open real
 * loopback links to check streaming, a stop during connect and the retry counts. A caster is
 * started before each test and closed after it.
 */
package com.welronex.netlib

import com.welronex.netlib.ntrip.NtrIpCallBack
import com.welronex.netlib.ntrip.NtrIpCallBack.NtrIpState
import com.welronex.netlib.ntrip.NtrIpUtils
import com.welronex.netlib.tcp.TcpCallBack
import com.welronex.netlib.tcp.TcpUtils
import com.welronex.stubs.CorrectionCaster
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NtripTest {
    /**
     * The clients pull this GGA through the callback and send it upstream; assertStreamed checks
     * the caster received exactly this text.
     */
    private val gga = "\$GPGGA,083000.00,3000.0000,N,12000.0000,E,1,12,0.8,10.0,M,0.0,M,,*6A"
    /**
     * 1500 bytes where byte i is i*7 kept to its low eight bits, so received data can be compared
     * byte for byte with what the caster sent.
     */
    private val corrections = ByteArray(1500) { (it * 7).toByte() }
    private lateinit var caster: CorrectionCaster

    /** Records what the NTRIP and TCP clients report. */
    private inner class Recorder : NtrIpCallBack, TcpCallBack {
        /**
         * Written from client threads and read on the test thread, hence copy-on-write lists and a
         * lock on data.
         */
        val states = CopyOnWriteArrayList<Any>()
        val data = ByteArrayOutputStream()
        val mountPoints = CopyOnWriteArrayList<List<String>>()
        /**
         * Copies under the same lock as onDiffDataBack, so a read never overlaps a write.
         */
        fun bytes(): ByteArray = synchronized(data) { data.toByteArray() }
        override fun onStateChange(state: NtrIpState) { states.add(state) }
        override fun onStateChange(state: TcpCallBack.TcpState) { states.add(state) }
        override fun onDiffDataBack(dataArray: ByteArray) = synchronized(data) { data.write(dataArray) }
        override fun getGGA() = gga
        override fun onMountPointsBack(mountPointArray: ArrayList<String>) { mountPoints.add(mountPointArray) }
    }

    @Before
    fun setUp() {
        TestServers.start()
        // Port 0 lets the caster take a free port, read back as caster.port; only alice/secret
        // logs in, and the source table lists MP1 and MP2.
        caster = CorrectionCaster(0, corrections, mapOf("alice" to "secret"), listOf("MP1", "MP2")).start()
    }

    @After
    fun tearDown() = caster.close()

    private fun ntrip(mount: String, user: String, password: String, cb: Recorder) =
        NtrIpUtils("", "127.0.0.1", caster.port, mount, user, password).apply {
            nTripCallBack = cb
            setSnNumber("SN001")
            start()
        }

    /**
     * Checks the bytes received are the caster's data from one of its chunk starts (a chunk that
     * arrives in the same read as "ICY 200 OK" is not data), and the GGA went back.
     */
    private fun assertStreamed(cb: Recorder) {
        // Waits until at least 1024 bytes have arrived and the caster has received a GGA, so both
        // directions of the link have run.
        val got = waitFor { cb.bytes().takeIf { it.size >= 1024 && caster.receivedGga().isNotEmpty() } }
        // Which of the starts matches depends on how many chunks came in the same read as the
        // reply line.
        assertTrue(listOf(0, 512, 1024).any { corrections.copyOfRange(it, it + 400).contentEquals(got.copyOf(400)) })
        assertEquals(gga, caster.receivedGga().first())
    }

    @Test
    fun ntripClientStreamsCorrectionsAndSendsGga() {
        val cb = Recorder()
        val client = ntrip("MP1", "alice", "secret", cb)
        assertStreamed(cb)
        client.stopSilent()
        // States after the stop: the first two must be STARTSUCCESS, then SUCCESS.
        assertEquals(NtrIpState.STARTSUCCESS, cb.states.first())
        assertEquals(NtrIpState.SUCCESS, cb.states[1])
    }

    @Test
    fun emptyMountPointReadsTheSourceTable() {
        val cb = Recorder()
        // An empty mount point makes the client read the source table; the names arrive through
        // onMountPointsBack.
        ntrip("", "", "", cb)
        assertEquals(listOf("MP1", "MP2"), waitFor { cb.mountPoints.firstOrNull() })
    }

    @Test
    fun tcpClientStreamsCorrectionsAndSendsGga() {
        val cb = Recorder()
        // TcpUtils takes only host and port, and the first state it reports is SUCCESS.
        val client = TcpUtils("127.0.0.1", caster.port).apply { tcpCallBack = cb; setSnNumber("SN001"); start() }
        assertStreamed(cb)
        client.stopSilent()
        assertEquals(TcpCallBack.TcpState.SUCCESS, cb.states.first())
    }

    @Test
    fun casterRepliesMapToStates() {
        // Each reply runs on a fresh client that is never started; parseData gets the chunks one
        // at a time as if they were socket reads, then stopSilent ends it.
        fun reply(vararg chunks: String) = Recorder().also { cb ->
            NtrIpUtils("", "127.0.0.1", 1, "MP1", "u", "p").apply {
                nTripCallBack = cb
                chunks.forEach { parseData(it.toByteArray()) }
                stopSilent()
            }
        }
        // "ICY 200 OK" split over two reads, then every chunk is correction data as it came
        val ok = reply("ICY 2", "00 OK\r\n", "\u0001\u0002")
        assertEquals(listOf(NtrIpState.STARTSUCCESS, NtrIpState.SUCCESS), ok.states)
        assertArrayEquals(byteArrayOf(1, 2), ok.bytes())
        // Error replies map by their text: Account Invalid and HTTP 401 give ACCOUNTERROR, Bad
        // Password gives PASSWORDERROR, and neither gives a success state.
        assertEquals(listOf(NtrIpState.ACCOUNTERROR), reply("ERROR - Account Invalid\r\n").states)
        assertEquals(listOf(NtrIpState.PASSWORDERROR), reply("ERROR - Bad Password\r\n").states)
        assertEquals(listOf(NtrIpState.ACCOUNTERROR), reply("HTTP/1.0 401 Unauthorized\r\n\r\n").states)
    }

    @Test
    fun sourceTableIsReportedOnceWhenComplete() {
        val cb = Recorder()
        // An empty mount point puts the client in source-table mode; all input comes from
        // parseData.
        val client = NtrIpUtils("", "127.0.0.1", 1, "", "", "").apply { nTripCallBack = cb }
        client.parseData("SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\n\r\nCAS;caster.host;2101;X;Y;0\r\nSTR;A;A;RTCM 3.2\r\nSTR;B;B\r\n".toByteArray())
        // Nothing is reported before ENDSOURCETABLE arrives.
        assertNull(cb.mountPoints.firstOrNull())
        client.parseData("STR; C ;C;RTCM 3.2;x\r\nENDSOURCETABLE\r\n".toByteArray())
        client.parseData("\r\nENDSOURCETABLE\r\n".toByteArray())
        // The second end marker and the NET line after it must not add a second report.
        client.parseData("NET;NET1;Op;B;N\r\n".toByteArray())
        // caster and network lines, and lines of fewer than four fields, are dropped, names
        // trimmed, one report per start
        assertEquals(listOf(listOf("A", "C")), cb.mountPoints.toList())
    }

    /** A stop while the TCP connect still waits for the server ends that connect. */
    @Test
    fun stopWhileConnectingHolds() {
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            // fill the accept queue, so that the next connect waits
            val fillers = generateSequence { Socket() }.take(5).toList()
            // queued counts the sockets the backlog took before one connect timed out at 300 ms.
            val queued = fillers.takeWhile { runCatching { it.connect(server.localSocketAddress, 300) }.isSuccess }.size
            // This client's connect is the one left waiting in the full queue.
            val client = TcpUtils("127.0.0.1", server.localPort).apply { tcpCallBack = Recorder(); start() }
            Thread.sleep(300)
            // After the stop, every pending connection is accepted until accept times out after 3
            // s.
            client.stop()
            server.soTimeout = 3000
            var accepted = 0
            while (runCatching { server.accept().close() }.isSuccess) accepted++
            fillers.forEach { it.close() }
            // Equal counts mean the stopped client's connect never reached the server.
            assertEquals(queued, accepted)
        }
    }

    /**
     * A dropped link is retried 10 times in a row, then DISCONNTET; a link that answered starts the
     * count again; a refused login is never retried.
     */
    @Test
    fun reconnectRules() {
        // Accepts each connection, closes it at once and counts it until the server closes; a
        // backlog of 50 leaves room for every retry.
        fun dropper(accepts: AtomicInteger) = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).also { server ->
            thread(isDaemon = true) {
                while (!server.isClosed) runCatching { server.accept().close(); accepts.incrementAndGet() }
            }
        }
        val ntripAccepts = AtomicInteger()
        val tcpAccepts = AtomicInteger()
        val ntripServer = dropper(ntripAccepts)
        val tcpServer = dropper(tcpAccepts)
        val ntripCb = Recorder()
        val tcpCb = Recorder()
        val refusedCb = Recorder()
        // Both clients see every link drop before any reply.
        NtrIpUtils("", "127.0.0.1", ntripServer.localPort, "MP1", "alice", "secret").apply { nTripCallBack = ntripCb; start() }
        TcpUtils("127.0.0.1", tcpServer.localPort).apply { tcpCallBack = tcpCb; start() }
        // A wrong password against the real caster.
        ntrip("MP1", "alice", "wrong", refusedCb)
        // The NTRIP client gets up to 60 s to give up.
        waitFor(60_000) { ntripCb.states.takeIf { NtrIpState.DISCONNTET in it } }
        waitFor(10_000) { tcpCb.states.takeIf { TcpCallBack.TcpState.DISCONNTET in it } }
        ntripServer.close()
        tcpServer.close()
        // 11 accepts each: the first connect plus 10 retries.
        assertEquals(11, ntripAccepts.get())
        assertEquals(11, tcpAccepts.get())
        // Links that drop before any reply report nothing but the final DISCONNTET.
        assertEquals(listOf(NtrIpState.DISCONNTET), ntripCb.states)
        // Only PASSWORDERROR: no retry and no DISCONNTET.
        assertEquals(listOf(NtrIpState.PASSWORDERROR), refusedCb.states)
        // with one retry allowed, links that answer and then drop are still retried
        val answered = AtomicInteger()
        val answering = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).also { server ->
            thread(isDaemon = true) {
                while (!server.isClosed) runCatching {
                    // Each link sends the NTRIP OK line, stays open 200 ms, then closes.
                    server.accept().use { it.getOutputStream().write("ICY 200 OK\r\n".toByteArray()); Thread.sleep(200) }
                    answered.incrementAndGet()
                }
            }
        }
        // Sets the private field retryTimes to 1 by reflection on either client class; renaming
        // that field in the clients breaks this test.
        fun oneRetry(client: Any) = client.javaClass.getDeclaredField("retryTimes").apply { isAccessible = true }.setInt(client, 1)
        val answeredCb = Recorder()
        val clients = listOf(
            NtrIpUtils("", "127.0.0.1", answering.localPort, "MP1", "alice", "secret").apply { nTripCallBack = answeredCb; oneRetry(this); start() },
            TcpUtils("127.0.0.1", answering.localPort).apply { tcpCallBack = answeredCb; oneRetry(this); start() })
        // Six answered links in total is more than the two first connects plus one retry each
        // (four), so an answer must have restarted the count.
        waitFor(20_000) { answered.get().takeIf { it >= 6 } }
        // The list is typed as Any, so each client is cast back before calling stopSilent.
        clients.forEach { (it as? NtrIpUtils)?.stopSilent() ?: (it as TcpUtils).stopSilent() }
        answering.close()
        assertTrue(NtrIpState.DISCONNTET !in answeredCb.states && TcpCallBack.TcpState.DISCONNTET !in answeredCb.states)
    }
}

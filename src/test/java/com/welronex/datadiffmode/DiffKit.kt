/*
 * Supports the datadiffmode tests. Kit starts one CorrectionCaster on first use and a vendor API
 * server on each setUp, publishes the caster's address as system properties, and configures the
 * SDK singletons the way an app would. Recorder is the DiffCallBack handed to those singletons: it
 * supplies the GGA sentence they read and collects the states and bytes they report, and its waits
 * go through Kit.until. Modem sits on one end of a socat pseudo-terminal pair and answers AT
 * commands from a daemon thread, so RadioSdk has a serial port to open. Tests call setUp before
 * configuring a source and tearDown afterwards.
 */
package com.welronex.datadiffmode

import com.welronex.datadiffmode.DiffCallBack.DiffState
import com.welronex.datadiffmode.DiffCallBack.DiffType
import com.welronex.datadiffmode.cmcc.CmccSDK
import com.welronex.datadiffmode.cors.CorsSDK
import com.welronex.datadiffmode.corsplus.CorsPlusSDK
import com.welronex.datadiffmode.qianxun.QxSDK
import com.welronex.datadiffmode.radio.RadioSdk
import com.welronex.datadiffmode.sixents.SixEntsSdk
import com.welronex.datadiffmode.station.StationSdk
import com.welronex.datadiffmode.tcp.TcpSdk
import com.welronex.netlib.TestServers
import com.welronex.netlib.waitFor
import com.welronex.serialport.SerialPortBuilder
import com.welronex.stubs.CorrectionCaster
import com.welronex.stubs.VendorApiServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.file.Files
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment

/**
 * Shared by the datadiffmode tests: one correction caster for the run (the vendor API server is
 * netlib's, since MobileService keeps the first base URL it is built with), the sources set up as
 * an app sets them, and waits that run the main looper.
 */
object Kit {
    /**
     * A fixed 1200-byte stream handed to the caster; fromCaster checks received bytes against it.
     */
    val RTCM = ByteArray(1200) { (it * 31 + 0xD3).toByte() }
    /**
     * The mount points handed to the caster along with the stream.
     */
    val MOUNTS = listOf("MP1", "AFXJ", "RTCM32", "RTCM30", "NODE1", "DEMO")
    /**
     * The lazy delegate starts the caster once, on first read, and every later test in the run
     * reuses it.
     */
    val caster: CorrectionCaster by lazy {
        val accounts = mapOf("user" to "pass", "station" to "pw", "ak-1" to "as-1", "CMCC-0001" to "", "six-key" to "six-secret")
        CorrectionCaster(0, RTCM, accounts, MOUNTS).start()
    }
    /**
     * Reading port also starts the caster if nothing has read it yet.
     */
    val port get() = caster.port
    /**
     * Set by setUp; cmcc reads its base URL, so cmcc fails with
     * UninitializedPropertyAccessException if setUp has not run.
     */
    lateinit var api: VendorApiServer
    /**
     * Looked up on every read rather than stored, so it always goes through DiffHelper.getInstance
     * for the current application.
     */
    val helper get() = DiffHelper.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Must run before any source is configured. Reading port here also starts the caster before
     * its address is written to the stubs.caster.* properties. Returns a fresh Recorder for the
     * test.
     */
    fun setUp(): Recorder {
        api = TestServers.start()
        System.setProperty("stubs.caster.host", "127.0.0.1")
        System.setProperty("stubs.caster.port", port.toString())
        return Recorder()
    }

    /**
     * Clears isNeedControl first so throttling turned on by one test does not carry into the next,
     * then calls onStop(true) on each of the eight source singletons.
     */
    fun tearDown() {
        CmccSDK.instance.isNeedControl = false
        listOf(TcpSdk.instance, CorsSDK.instance, CorsPlusSDK.instance, StationSdk.instance, CmccSDK.instance,
            QxSDK.instance, SixEntsSdk.instance, RadioSdk.instance).forEach { it.onStop(true) }
    }

    /**
     * Builds a GPGGA line whose thirteenth comma-separated field is age, the one getDiffDelayTime
     * reads. For example, gga("020000.00") gives
     * "$GPGGA,020000.00,3112.50,N,12130.00,E,4,12,0.8,10.0,M,0.0,M,1.5,0000*00".
     */
    fun gga(time: String, lat: String = "3112.50,N", lon: String = "12130.00,E", age: String = "1.5") =
        "\$GPGGA,$time,$lat,$lon,4,12,0.8,10.0,M,0.0,M,$age,0000*00"

    /**
     * Binds a loopback port, reads its number and closes the socket. Nothing listens there
     * afterwards, so connecting to it is refused.
     */
    fun closedPort() = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }

    /**
     * Adapts a Boolean condition to waitFor: true becomes a non-null result and ends the wait,
     * false becomes null and keeps it going for up to ms milliseconds.
     */
    fun until(ms: Long = 10_000, cond: () -> Boolean) {
        waitFor(ms) { if (cond()) true else null }
    }

    /** Whether bytes are a run of the caster's stream (which starts over at its end). */
    fun fromCaster(bytes: ByteArray) =
        String(RTCM + RTCM, ISO_8859_1).contains(String(bytes.copyOf(minOf(64, bytes.size)), ISO_8859_1))

    /**
     * Each call reconfigures the same SixEntsSdk singleton and returns it. A bad secret or a
     * closed port provokes the auth and network failures the tests expect.
     */
    fun sixents(rec: Recorder, secret: String = "six-secret", port: Int = this.port) = SixEntsSdk.instance.apply {
        setAppIdAndSecret("six-key", secret); setServerPort(port); setMountPoint("MP1"); setDeviceId("DEV-6")
        diffCallBack = rec
    }

    /**
     * Points CorsSDK at the local caster on mount MP1, using the user/pass account by default.
     */
    fun cors(rec: Recorder, user: String = "user", password: String = "pass") = CorsSDK.instance.apply {
        setServerIp("127.0.0.1"); setServerPort(port); setUserName(user); setPassWord(password); setMountPoint("MP1")
        setDeviceId("DEV-C"); diffCallBack = rec
    }

    /**
     * Drops the trailing slash from the API server's base URL before handing it over.
     */
    fun cmcc(rec: Recorder, appId: String, secret: String, sn: String, deviceId: String = "PHONE-C") = CmccSDK.instance.apply {
        setServerUrl(api.baseUrl().trimEnd('/')); setAppIdAndSecret(appId, secret); setDeviceSn(sn); setDeviceId(deviceId)
        diffCallBack = rec
    }

    /**
     * Opens the serial port at the pty end that socat links at modem.radioPath.
     */
    fun radio(rec: Recorder, modem: Modem) = RadioSdk.instance.apply {
        setSerialPortBuilder(SerialPortBuilder(modem.radioPath)); setDeviceId("DEV-R"); diffCallBack = rec
    }
}

/** The app's DiffCallBack: keeps states and bytes; log has 's' per SUCCESS and 'd' per data. */
class Recorder(@Volatile var gga: String = Kit.gga("020000.00")) : DiffCallBack {
    /**
     * CopyOnWriteArrayList lets the test thread iterate while callback threads append.
     */
    val states = CopyOnWriteArrayList<DiffState>()
    /**
     * StringBuffer is synchronized, so 's' and 'd' from different threads keep the order in which
     * they arrived; the throttling test checks that order.
     */
    val log = StringBuffer()
    /**
     * Guarded by its own monitor in onDiffDataBack, bytes and clear.
     */
    private val data = ByteArrayOutputStream()

    /**
     * Every state is kept in states, but only SUCCESS marks the log.
     */
    override fun onStateChange(state: DiffState, msg: String, diffType: DiffType) {
        states.add(state)
        if (state == DiffState.SUCCESS) log.append('s')
    }

    /**
     * Appends the chunk to the byte store and marks the log once per chunk, whatever its size.
     */
    override fun onDiffDataBack(dataArray: ByteArray, diffType: DiffType) {
        synchronized(data) { data.write(dataArray) }
        log.append('d')
    }

    /**
     * Sources read the GGA through here. gga is volatile, so a value the test changes mid-run is
     * seen by them.
     */
    override fun getGGA() = gga

    /**
     * Returns a copy, so later data does not change what the caller holds.
     */
    fun bytes(): ByteArray = synchronized(data) { data.toByteArray() }
    /**
     * Waits up to Kit.until's default of 10 s for the state to appear.
     */
    fun await(state: DiffState) = Kit.until { state in states }
    /**
     * Waits for at least 64 bytes, the most that fromCaster compares.
     */
    fun awaitData(): ByteArray {
        Kit.until { bytes().size >= 64 }
        return bytes()
    }
    /**
     * Resets all three stores, so the next wait only sees events that come after it.
     */
    fun clear() {
        states.clear(); log.setLength(0); synchronized(data) { data.reset() }
    }
}

/**
 * The radio modem at the far end of a socat pty pair. It answers the AT commands: AT&V lists
 * S131 (send) and S132 (receive) in MHz, S186 (channel), and S104 (base station id) only in
 * station mode (ATS101=2); acceptStation = false makes it ignore ATS104.
 */
class Modem : Closeable {
    /**
     * A new temporary directory that holds the two pty links.
     */
    private val dir: File = Files.createTempDirectory("radio").toFile()
    /**
     * socat joins two raw ptys without echo: bytes written to the modem link appear on the radio
     * link, and the reverse.
     */
    private val socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$dir/modem", "pty,raw,echo=0,link=$dir/radio").start()
    /**
     * The path RadioSdk opens through SerialPortBuilder.
     */
    val radioPath = "$dir/radio"
    /**
     * These four fields are volatile because the answering thread writes them while the test
     * thread reads them.
     */
    @Volatile var send = "438.125"
    @Volatile var receive = "436.125"
    @Volatile var channel = "35"
    /**
     * Stays null until ATS101=2 arrives, so until then AT&V lists no S104 line.
     */
    @Volatile var station: String? = null
    var acceptStation = true
    private val port: RandomAccessFile

    /**
     * socat creates the links asynchronously, so the links are awaited before the modem end is
     * opened. Only then does the reader thread start.
     */
    init {
        Kit.until { File(dir, "modem").exists() && File(radioPath).exists() }
        port = RandomAccessFile("$dir/modem", "rw")
        thread(isDaemon = true) { answer() }
    }

    /**
     * Writes raw bytes to the radio side.
     */
    fun write(bytes: ByteArray) = port.write(bytes)

    /**
     * Formats to five decimals, for example "438.125" becomes "438.12500".
     */
    private fun mhz(value: String) = String.format(Locale.ROOT, "%.5f", value.toDouble())

    /**
     * Returns null for lines that do not start with AT, so nothing is written back. The specific
     * commands are checked before the catch-all "AT" case. For example, "ATP0=0 440.5 441.5" sets
     * send to 440.5 and receive to 441.5.
     */
    private fun reply(line: String): String? = when {
        line == "SET UART CONFIG" -> "Config Start.."
        line == "SAVE LIST" -> "System Save OK"
        line == "AT&V" -> listOfNotNull("S131=0: ${mhz(send)} MHz", "S132=0: ${mhz(receive)} MHz",
            "S186=$channel (channel)", station?.let { "S104=$it" }, "OK").joinToString("\r\n")
        line.startsWith("ATP0=0 ") -> "OK".also { line.split(" ").let { send = it[1]; receive = it[2] } }
        line.startsWith("ATS186=") -> "OK".also { channel = line.substring(7) }
        line == "ATS101=2" -> "OK".also { station = station ?: "00000" }
        line.startsWith("ATS104=") -> "OK".also { if (acceptStation) station = line.substring(7) }
        line.startsWith("AT") -> "OK"
        else -> null
    }

    /**
     * Keeps unread text across reads, because a command can arrive split over several reads. Every
     * complete CRLF-terminated line in the buffer is handled, and the replies are sent back in one
     * write.
     */
    private fun answer() {
        val buf = ByteArray(1024)
        var text = ""
        try {
            while (true) {
                val n = port.read(buf)
                // End of stream ends the thread.
                if (n < 0) return
                text += String(buf, 0, n, ISO_8859_1)
                val out = StringBuilder()
                while (true) {
                    // "+++" is taken without a line ending. Otherwise a line with no CRLF yet
                    // gives "", so the partial line stays buffered for the next read.
                    val line = if (text.startsWith("+++")) "+++" else text.substringBefore("\r\n", "")
                    if (line.isEmpty()) break
                    // Removes the line and then its CRLF if present; for "+++" that is the three
                    // characters plus any CRLF after them.
                    text = text.removePrefix(line).removePrefix("\r\n")
                    (if (line == "+++") "OK" else reply(line))?.let { out.append(it).append("\r\n") }
                }
                // Writes nothing when no handled line produced a reply.
                if (out.isNotEmpty()) port.write(out.toString().toByteArray(ISO_8859_1))
            }
        } catch (e: IOException) {
            // socat closed
        }
    }

    /**
     * Stops socat first, then closes the modem end.
     */
    override fun close() {
        socat.destroy()
        port.close()
    }
}

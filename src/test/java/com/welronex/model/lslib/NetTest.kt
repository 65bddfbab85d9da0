/*
 * Tests the download helper and the connection check against an in-process HTTP server on a
 * loopback ephemeral port. The server serves a 200,000-byte body whole or by byte range, has a
 * second endpoint that stalls partway through its body until a latch opens, and answers 404 for
 * every other path. Each test starts work through DownLoadHelper or NetUtils, then pumps the main
 * looper with idleUntil until its listeners have reported. The tests then assert on progress,
 * saved bytes, failure states and reachability. The @After step opens the latch before stopping
 * the server, so stalled handlers can return.
 */
package com.welronex.model.lslib

import com.sun.net.httpserver.HttpServer
import com.welronex.model.lslib.helper.DownLoadHelper
import com.welronex.model.lslib.helper.DownLoadHelper.DownloadState
import com.welronex.model.lslib.utils.NetUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class NetTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Each byte is its index truncated to a byte, so values repeat every 256 (index 300 holds 44),
     * and a wrong offset in a ranged write shows up in assertArrayEquals.
     */
    private val body = ByteArray(200_000) { it.toByte() }
    /**
     * Holds the /slow handler open until stop() counts it down once.
     */
    private val release = CountDownLatch(1)

    // /file serves body (ranges too); /slow sends part of a large body, then waits until the test ends.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A cached pool gives each exchange its own thread, so a /slow exchange blocked on the
        // latch does not hold up other requests.
        executor = Executors.newCachedThreadPool()
        // Contexts match by longest path prefix, so "/file.bin" lands here, "/slow.bin" on /slow,
        // and "/missing" or "/missing.bin" on "/".
        createContext("/file") { ex ->
            val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split("-")
            // For "bytes=100-" the split gives "100" and "", so from is 100 and to falls back to
            // 199,999.
            val from = range?.get(0)?.toInt() ?: 0
            val to = range?.get(1)?.toIntOrNull() ?: (body.size - 1)
            if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-$to/${body.size}")
            // The length is to - from + 1: for the range above 199,900 bytes with status 206, or
            // 200,000 with 200 when no Range header came.
            ex.sendResponseHeaders(if (range != null) 206 else 200, to - from + 1L)
            ex.responseBody.use { it.write(body, from, to - from + 1) }
        }
        // Declares ten bodies (2,000,000 bytes) but writes and flushes one, so a client sees
        // progress above zero and no finished download.
        createContext("/slow") { ex ->
            ex.sendResponseHeaders(200, 10L * body.size)
            ex.responseBody.write(body); ex.responseBody.flush()
            release.await(); ex.close()
        }
        // A length of -1 sends the status with no body.
        createContext("/") { ex -> ex.sendResponseHeaders(404, -1); ex.close() }
        start()
    }

    /**
     * The server bound port 0, so the real port is read back from its address.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @After
    fun stop() {
        release.countDown()
        server.stop(0)
    }

    @Test
    fun downloadReportsProgressAndTheSavedFile() {
        var progress = 0L to 0L
        var saved: String? = null
        val dir = tmp.newFolder()
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000) // free space for OkDownload's pre-allocation
        DownLoadHelper.instance.initDownLoad(url("/file.bin"), dir.path + "/",
            progressListener = { current, total -> progress = current to total },
            successListener = { path, _ -> saved = path })
        DownLoadHelper.instance.startDownload()
        idleUntil { saved != null }
        // After success the last progress report has current and total both at the full 200,000
        // bytes.
        assertEquals(body.size.toLong() to body.size.toLong(), progress)
        assertTrue(saved!!.startsWith(dir.path + File.separator))
        assertArrayEquals(body, File(saved!!).readBytes())
    }

    @Test
    fun downloadReportsErrorsAndCancels() {
        val failures = mutableListOf<DownloadState>()
        var started = false
        val helper = DownLoadHelper.instance
        // "/missing.bin" gets a 404, which is expected to be the first failure, ERROR.
        helper.initDownLoad(url("/missing.bin"), tmp.newFolder().path, "a.bin",
            failureListener = { _, _, state -> failures += state })
        helper.startDownload()
        idleUntil { failures.isNotEmpty() }
        helper.initDownLoad(url("/slow.bin"), tmp.newFolder().path, "b.bin",
            progressListener = { current, _ -> started = current > 0 },
            failureListener = { _, _, state -> failures += state })
        // Started twice, as by a double tap: the second start is busy, the first one runs on.
        helper.startDownload()
        helper.startDownload()
        // Waits for bytes to arrive so the cancel hits a running task rather than a queued one.
        idleUntil { started }
        helper.cancelDownLoad()
        idleUntil { failures.size == 3 }
        // Order of the three failures: the 404 error, the busy second start, then the cancel.
        assertEquals(listOf(DownloadState.ERROR, DownloadState.SAME_TASK_BUSY, DownloadState.CANCELED), failures)
    }

    @Test
    fun netUtilsReportsReachableAndUnreachableAddresses() {
        val results = mutableListOf<Boolean>()
        // "/file" answers 200 and is expected to count as reachable; "/missing" gets 404 and is
        // expected to count as unreachable.
        NetUtils.checkWsdlConnection(url("/file"), 2000) { results += it }
        idleUntil { results.size == 1 }
        NetUtils.checkWsdlConnection(url("/missing"), 2000) { results += it }
        idleUntil { results.size == 2 }
        // With the server stopped, nothing listens on the port and the third check is expected to
        // report false.
        server.stop(0)
        NetUtils.checkWsdlConnection(url("/file"), 2000) { results += it }
        idleUntil { results.size == 3 }
        assertEquals(listOf(true, false, false), results)
    }
}

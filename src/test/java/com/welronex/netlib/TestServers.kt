package com.welronex.netlib

import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonParser
import com.welronex.netlib.net.ApiManager
import com.welronex.netlib.net.utils.AesUtils
import com.welronex.stubs.VendorApiServer
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * One vendor API server for the whole run: MobileService is a singleton that keeps the base URL it
 * was first built with, so every test that calls it starts through here.
 */
object TestServers {
    /**
     * Lazy, so the key, the server and the base URL are set once per JVM run.
     */
    val vendorApi: VendorApiServer by lazy {
        val file = File(TestServers::class.java.getResource("/netlib/vendor-api.json")!!.toURI())
        // The AES key comes from the same file the server encrypts with, so the client can decrypt
        // its replies.
        AesUtils.key = JsonParser.parseString(file.readText()).asJsonObject["aesKey"].asString
        // Port 0 picks a free port; the base URL is set before MobileService is first built.
        VendorApiServer(0, file).start().also { ApiManager.baseUrl = it.baseUrl() }
    }

    fun start(): VendorApiServer {
        // Robolectric creates a new application for each test, so Utils is pointed at the current
        // one on every call.
        Utils.init(RuntimeEnvironment.getApplication())
        return vendorApi
    }
}

/** Runs the main looper until [block] gives a value. */
fun <T : Any> waitFor(timeoutMs: Long = 10_000, block: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs callbacks posted to the main looper; without this, results delivered there never
        // arrive.
        shadowOf(Looper.getMainLooper()).idle()
        block()?.let { return it }
        // Checked after block, so block always gets at least one try before the timeout error.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(10)
    }
}

/** What a callback API hands back, in order: values, or [Failure]s. */
class Answers {
    data class Failure(val value: Any?)

    private val queue = LinkedBlockingQueue<Any>()
    /**
     * LinkedBlockingQueue rejects null, so a null value is queued as Unit.
     */
    val ok: (Any?) -> Unit = { queue.put(it ?: Unit) }
    val fail: (Any?) -> Unit = { queue.put(Failure(it)) }
    fun next(): Any = waitFor { queue.poll() }
}

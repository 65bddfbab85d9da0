/*
 * Checks how MobileService reports failures and how its exception and result types classify them.
 * One test sends a cancelled job, a 404, a stopped server and an uncaught throwable through the
 * service, and compares what reaches the fail callback. Another maps exception types to codes and
 * messages through ExceptionHandle, and a third checks the ResultBean success flags and how failed
 * upload results come back. A last test round-trips AesUtils and checks decryption failures. A
 * MockWebServer on loopback is started before each test and shut down after it.
 */
package com.welronex.netlib

import com.google.gson.JsonParseException
import com.welronex.netlib.net.api.MobileService
import com.welronex.netlib.net.exception.ApiException
import com.welronex.netlib.net.exception.ExceptionHandle
import com.welronex.netlib.net.exception.ServerException
import com.welronex.netlib.net.gson.GsonUtils
import com.welronex.netlib.net.model.ResultBean
import com.welronex.netlib.net.model.ResultBeanOne
import com.welronex.netlib.net.utils.AesUtils
import java.io.File
import java.net.ConnectException
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ErrorsTest {
    private val web = MockWebServer()
    private val service get() = MobileService.getInstance()
    private val a = Answers()

    @Before
    fun setUp() {
        TestServers.start()
        web.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() = web.shutdown()

    @Test
    fun failuresReachTheErrorCallbacks() {
        // a job its caller cancels is no failure
        val job = service.launch(block = { delay(10_000) }, error = a.fail, context = Dispatchers.IO)
        // Cancelling the job adds no failure: the next answer read is the 404's.
        runBlocking { job.cancelAndJoin() }
        web.enqueue(MockResponse().setResponseCode(404))
        service.getUrlResult(web.url("/x").toString(), a.ok, a.fail)
        // A 404 is expected to map to -10003 with the not-found message.
        assertEquals(Answers.Failure("code is -10003,msg:服务不可用"), a.next())
        // With the mock server shut down the next request cannot connect and is expected to map to
        // -10001, the network code.
        web.shutdown()
        service.getVersionInfo(web.url("/v").toString(), a.ok, a.fail)
        assertEquals(Answers.Failure("code is -10001,msg:网络连接超时"), a.next())
        // what escapes the block's own catch reaches the handler, and from it the callback
        service.launch(block = { throw NotImplementedError() }, error = a.fail, context = Dispatchers.IO)
        // NotImplementedError is an Error rather than an Exception and is expected to map to
        // CODE_UNKNOWN.
        assertEquals(ApiException.CODE_UNKNOWN, ((a.next() as Answers.Failure).value as ApiException).code)
    }

    @Test
    fun exceptionMapping() {
        val handle = ExceptionHandle()
        // A retrofit HttpException for the given status with an empty body.
        fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))
        // 500 and UnknownHostException share CODE_HTTP; IllegalStateException gets CODE_UNKNOWN
        // with the same message.
        val cases = listOf(
            ServerException(1003, "busy") to (1003 to "busy"),
            JsonParseException("x") to (ApiException.CODE_PARSE to "服务器数据异常"),
            JSONException("x") to (ApiException.CODE_PARSE to "服务器数据异常"),
            ConnectException() to (ApiException.CODE_NETWORK to "网络连接超时"),
            SocketTimeoutException() to (ApiException.CODE_NETWORK to "网络连接超时"),
            http(401) to (ApiException.CODE_AUTH_FAILURE to "授权失败"),
            http(404) to (ApiException.CODE_NOT_FOUND to "服务不可用"),
            http(500) to (ApiException.CODE_HTTP to "网络请求超时"),
            UnknownHostException() to (ApiException.CODE_HTTP to "网络请求超时"),
            IllegalStateException() to (ApiException.CODE_UNKNOWN to "网络请求超时"),
        )
        for ((t, expected) in cases) {
            val e = handle.handle(t)
            // The throwable's toString is the assertion message, naming the case that failed.
            assertEquals(t.toString(), expected, e.code to e.msg)
        }
    }

    @Test
    fun resultBeanChecks() {
        fun bean(json: String) = GsonUtils.toObject(json, ResultBean::class.java)
        fun one(json: String) = GsonUtils.toObject(json, ResultBeanOne::class.java)
        // isSuccess holds for 1000 and 200 and not for 404 or a null code.
        assertEquals(listOf(true, true, false, false), listOf("1000", "200", "404", "null").map { bean("{\"code\":$it}").isSuccess })
        assertEquals(listOf(true, false), listOf("404", "1001").map { bean("{\"code\":$it}").isNotFound })
        // ResultBeanOne counts only 200 as success, not 1000.
        assertEquals(listOf(true, false), listOf("200", "1000").map { one("{\"code\":$it}").isSuccess })
        // a failed result is the callback's error: not found, or the server's own code and message
        val file = File.createTempFile("log", ".txt").apply { writeText("x"); deleteOnExit() }
        web.enqueue(MockResponse().setBody("{\"code\":404}"))
        web.enqueue(MockResponse().setBody("{\"code\":1003,\"msg\":\"busy\"}"))
        web.enqueue(MockResponse().setBody("{\"code\":200,\"data\":\"ok\"}"))
        // The three uploads are expected to take the queued replies in an order the test does not
        // fix, so the answers are compared as a set.
        repeat(3) { service.updateFile(web.url("/up").toString(), "t", file.path, mSuccess = a.ok, mFailure = a.fail) ; }
        val got = List(3) { a.next() }.toSet()
        // The not-found upload error carries "!!" after the message, unlike ExceptionHandle's.
        assertEquals(setOf(Answers.Failure("code is -10003,msg:服务不可用!!"), Answers.Failure("code is 1003,msg:busy"), "ok"), got)
    }

    @Test
    fun aesRoundTrip() {
        val text = "{\"sn\":\"SN001\",\"name\":\"王\"}"
        val secret = AesUtils.encrypt(text)
        assertEquals(text, AesUtils.decrypt(secret))
        assertNull(AesUtils.decrypt("not aes"))
        // Input that is not AES, and null, both decrypt to null.
        assertNull(AesUtils.decrypt(null))
        val key = AesUtils.key
        AesUtils.key = "another-key-1234"
        try {
            // The same ciphertext under another key is expected to fail and give null.
            assertNull(AesUtils.decrypt(secret))
        } finally {
            // Restores the shared key so that later tests see the original one.
            AesUtils.key = key
        }
    }
}

/*
 * Drives MobileService and CheckFlowUtils against the local VendorApiServer and checks what
 * reaches their callbacks. Each request gets the shared Answers object's ok and fail lambdas as
 * its callbacks. a.next() then idles the main looper until a reply is queued and returns replies
 * in arrival order, so each call is read back before the next assertion. setUp starts the server
 * through TestServers and resets user U-1 to unpaid, because the server outlives each test and
 * paymentDecision changes that state. Some tests point CheckFlowUtils.checkAddress at a closed
 * port so that check cannot connect.
 */
package com.welronex.netlib

import android.util.Base64
import com.blankj.utilcode.util.EncryptUtils
import com.welronex.netlib.net.api.MobileService
import com.welronex.netlib.net.model.AliCardInfoData
import com.welronex.netlib.net.model.BaseStation
import com.welronex.netlib.net.model.CmccCode
import com.welronex.netlib.net.model.CmccCodeSn
import com.welronex.netlib.net.model.CmccInfo
import com.welronex.netlib.net.model.FarmInfo
import com.welronex.netlib.net.model.FlowData
import com.welronex.netlib.net.model.PostInfo
import com.welronex.netlib.net.model.QxAsAk
import com.welronex.netlib.net.model.VersionInfo
import com.welronex.netlib.net.utils.CheckFlowUtils
import com.welronex.netlib.net.utils.CheckFlowUtils.CheckType
import com.welronex.stubs.VendorApiServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class MobileServiceTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: VendorApiServer
    /**
     * Read through a getter, so each use calls MobileService.getInstance() anew instead of holding
     * a value fetched when the test object was built, which happens before setUp starts the
     * server.
     */
    private val service get() = MobileService.getInstance()
    /**
     * One queue per test instance; a.ok and a.fail are handed over as the success and failure
     * callbacks, and a.next() takes the oldest entry.
     */
    private val a = Answers()

    @Before
    fun setUp() {
        server = TestServers.start()
        // Reset on every test because the server is shared for the whole run and paymentDecision
        // sets U-1 to paid.
        server.setPaid("U-1", false)
    }

    /** Headers signed the way CmccSDK signs them. */
    private fun signed(url: String, secret: String = "app-secret"): Map<String, Any?> {
        // Seconds since the epoch; the same ts goes into both the signed text and the timestamp
        // header, so the two cannot drift apart.
        val ts = System.currentTimeMillis() / 1000
        // App id, timestamp, method and the full URL are joined with no separators and signed with
        // HMAC-SHA256 under secret, as lowercase hex; passing another secret gives the mismatched
        // signature used in cmccAccountCodeAndStatusReports.
        val hex = EncryptUtils.encryptHmacSHA256ToString("app-1" + ts + "POST" + url, secret).lowercase(Locale.ROOT)
        // The hex text itself, not the raw digest, is Base64-encoded, and NO_WRAP keeps the header
        // free of line breaks.
        return mapOf("appId" to "app-1", "timestamp" to ts, "sign" to Base64.encodeToString(hex.toByteArray(), Base64.NO_WRAP))
    }

    /**
     * Binds an ephemeral loopback port, reads its number and closes the socket when use ends, so
     * the URL names a port nothing listens on and a request there cannot connect.
     */
    private fun closedPortUrl() = "http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort } + "/"

    @Test
    fun cmccAccountCodeAndStatusReports() {
        // The CMCC calls take a full URL, and the signature must be built for that exact URL.
        val account = server.baseUrl() + "api/get_diff_account"
        service.getCmccSdkWithSn(account, signed(account), PostInfo("PHONE-1", "SN001"), a.ok, a.fail)
        // SN001 gets account CMCC-0001 with diff id 7; SN002 and a wrong secret still reach the
        // success callback, each with a different code (10003, 10011).
        assertEquals(CmccInfo("CMCC-0001", 7), (a.next() as CmccCodeSn).data)
        service.getCmccSdkWithSn(account, signed(account), PostInfo("PHONE-1", "SN002"), a.ok, a.fail)
        assertEquals(10003, (a.next() as CmccCodeSn).code)
        service.getCmccSdkWithSn(account, signed(account, "other"), PostInfo("PHONE-1", "SN001"), a.ok, a.fail)
        assertEquals(10011, (a.next() as CmccCodeSn).code)

        val status = server.baseUrl() + "api/diff_status"
        // The diff id 7 from the account reply is sent back in the status report.
        service.syncCmccDataWithSn(status, signed(status), PostInfo("PHONE-1", "SN001", 7), { a.ok("sent") }, a.fail)
        assertEquals("sent", a.next())
        service.syncCmccData("PHONE-1", "CMCC-0001", { a.ok("synced") }, a.fail)
        assertEquals("synced", a.next())
        // statusReports keeps arrival order: the last entry is phone:code from syncCmccData, the
        // one before it is the PostInfo JSON from syncCmccDataWithSn.
        val reports = server.statusReports()
        assertEquals("PHONE-1:CMCC-0001", reports.last())
        assertEquals(7, (com.google.gson.Gson().fromJson(reports[reports.size - 2], PostInfo::class.java)).diffId)

        service.getCmccSdk("SN001", a.ok, a.fail)
        assertEquals(CmccCode("CMCC-0001"), a.next())
        // A device with no account gets the code NoAvailable through the success callback, not a
        // failure.
        service.getCmccSdk("SN002", a.ok, a.fail)
        assertEquals(CmccCode("NoAvailable"), a.next())
    }

    @Test
    fun qxKeyAndSecret() {
        service.getQxSdk("SN001", a.ok, a.fail)
        // getQxSdk hands over the Retrofit Response itself; for SN002 the callback still fires,
        // with a null body.
        assertEquals(QxAsAk("QX-DEV-1", "ak-1", "as-1", "RTCM"), (a.next() as Response<*>).body())
        service.getQxSdk("SN002", a.ok, a.fail)
        assertNull((a.next() as Response<*>).body())
    }

    @Test
    fun stationsWithinDistanceNearestFirst() {
        // The default distance returns three stations nearest first; a limit of 500.0 keeps only D
        // and A.
        service.getStation(30.0, 120.0, mSuccess = a.ok, mFailure = a.fail)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("D", "A", "B"), (a.next() as List<BaseStation>).map { it.name })
        service.getStation(30.0, 120.0, 500.0, a.ok, a.fail)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("D", "A"), (a.next() as List<BaseStation>).map { it.name })
    }

    @Test
    fun userInfoAndDataPlanAreDecrypted() {
        service.getUserInfo("SN001", a.ok, a.fail)
        // The server encrypts these replies with the key TestServers loaded, so matching plain
        // values shows the client decrypted them.
        assertEquals(FarmInfo(farmer = "Wang", phone = "13800000000", uid = "U-1"), a.next())
        service.getFlowData("U-1", a.ok, a.fail)
        // The expected date is now minus 86,400,000 ms, that is yesterday, written as yyyy-MM-dd.
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(System.currentTimeMillis() - 86_400_000))
        assertEquals(yesterday, (a.next() as FlowData).expiredAt)
    }

    @Test
    fun expiredPlanNeedsPayment() {
        // With the check address unreachable, the answer comes from the expired plan, so the
        // result is Pay.
        CheckFlowUtils.checkAddress = closedPortUrl()
        CheckFlowUtils.checkIsNeedPay("SN001", { type, _ -> a.ok(type) })
        assertEquals(CheckType.Pay, a.next())
    }

    @Test
    fun paymentDecision() {
        CheckFlowUtils.checkAddress = closedPortUrl()
        server.setPaid("U-1", true)
        // isNeedPay takes a user id: the paid flag on the server decides NotPay or Pay, and an
        // unknown user gives Error.
        CheckFlowUtils.isNeedPay("U-1") { type, _ -> a.ok(type) }
        assertEquals(CheckType.NotPay, a.next())
        server.setPaid("U-1", false)
        CheckFlowUtils.isNeedPay("U-1") { type, _ -> a.ok(type) }
        assertEquals(CheckType.Pay, a.next())
        CheckFlowUtils.isNeedPay("U-404") { type, _ -> a.ok(type) }
        assertEquals(CheckType.Error, a.next())
        // a device bound to no user (1002) needs no payment
        CheckFlowUtils.checkIsNeedPay("SN404", { type, _ -> a.ok(type) })
        assertEquals(CheckType.NotPay, a.next())
        // the data plan works while the check address answers
        CheckFlowUtils.checkAddress = server.baseUrl() + "api/notice"
        // Same device as expiredPlanNeedsPayment; only the reachable check address differs, and
        // the answer turns to NotPay.
        CheckFlowUtils.checkIsNeedPay("SN001", { type, _ -> a.ok(type) })
        assertEquals(CheckType.NotPay, a.next())
    }

    @Test
    fun stringVersionAndApnFromFullUrls() {
        // These three take a full URL rather than a path on the base URL; getUrlResult hands the
        // body over as a plain string.
        service.getUrlResult(server.baseUrl() + "api/notice", a.ok, a.fail)
        assertEquals("service notice", a.next())
        service.getVersionInfo(server.baseUrl() + "api/version", a.ok, a.fail)
        assertEquals(VersionInfo(12, "1.2.0", "http://127.0.0.1/app.apk"), a.next())
        service.getAliCardApnDetailUrl(server.baseUrl() + "api/apn_detail", a.ok, a.fail)
        // The APN reply is nested: data holds listPSimCards, and its first entry carries the APN
        // name.
        val apn = a.next() as AliCardInfoData
        assertEquals("cmiot", apn.data.listPSimCards[0].apnName)
        // keys the reply lacks keep their defaults
        assertEquals("", apn.errorMessage)
        // an app that is not debuggable logs no bodies
        assertTrue(ShadowLog.getLogs().none { "cmiot" in it.msg })
    }

    @Test
    fun fileUploadWithToken() {
        // Lives in the TemporaryFolder, which the rule deletes after the test.
        val file = File(tmp.root, "track.json").apply { writeText("{\"points\":[1,2,3]}") }
        // The success callback receives a list, with one entry for the one uploaded file.
        service.updateFile(server.baseUrl() + "api/upload", "token-1", file.path, mSuccess = a.ok, mFailure = a.fail)
        assertEquals(1, (a.next() as List<*>).size)
        // The server records uploads by file name; the part must use field name file, content type
        // application/json and the file's exact bytes.
        val upload = server.uploads().getValue("track.json")
        assertEquals("application/json", upload.contentType)
        assertEquals("file", upload.field)
        assertEquals(file.readText(), String(upload.bytes))
    }
}

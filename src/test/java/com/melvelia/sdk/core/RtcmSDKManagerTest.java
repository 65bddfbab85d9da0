/*
 * Drives the RTCM SDK manager inside a Robolectric app, against a local correction caster that
 * serves the RTCM bytes, accepts one key and secret pair, and records the GGA sentences it
 * receives. Each test starts the caster first and puts its port in a system property, then takes
 * the manager from getInstance. tearDown cleans up the manager, stops the caster and clears the
 * property. SDK callbacks run only when idle() or await() drains the main looper. Their results
 * land in the events list and the data buffer, which the tests compare.
 */
package com.melvelia.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melvelia.sdk.configs.AccountInfo;
import com.melvelia.sdk.configs.SDKConfig;
import com.melvelia.sdk.configs.ServerInfo;
import com.melvelia.sdk.types.KeyType;
import com.welronex.stubs.CorrectionCaster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtcmSDKManagerTest {
    /**
     * Ten bytes the caster is given to send. The streaming test compares only this many leading
     * bytes of what arrives.
     */
    private static final byte[] RTCM = {(byte) 0xD3, 0x00, 0x04, 0x3E, (byte) 0xD0, 0x00, 0x01, 0x11, 0x22, 0x33};
    private static final String GGA = "$GPGGA,020000.00,3110.0000,N,12120.0000,E,1,10,1.0,10.0,M,0.0,M,,*6A";
    /**
     * The string form of the capability list that a successful auth reports and that getCapsInfo
     * returns afterwards.
     */
    private static final String CAP1 = "[CapInfo{capId=1, state=0}]";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Callback events as text, in the order the main looper delivered them. Stream bytes go to the
     * separate buffer below instead.
     */
    private final List<String> events = new ArrayList<>();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private CorrectionCaster caster;
    private RtcmSDKManager sdk;

    private final IRtcmSDKCallback callback = new IRtcmSDKCallback() {
        public void onAuth(int code, List<CapInfo> caps) { events.add("auth " + code + " " + caps); }
        public void onStatus(int code) { events.add("status " + code); }
        public void onStart(int code, int caps) { events.add("start " + code + " " + caps); }
        // Stream bytes are appended, so repeated deliveries pile up and only a prefix is compared.
        public void onData(int type, byte[] bytes) { data.write(bytes, 0, bytes.length); }
        public void onCapStatus(int caps, int code) { events.add("cap " + caps + " " + code); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the caster pick any free port. It accepts the key and secret that config()
        // is given in most tests, so a different secret is refused.
        caster = new CorrectionCaster(0, RTCM, Collections.singletonMap("key", "secret"),
            Collections.singletonList("RTCM32")).start();
        System.setProperty("stubs.caster.port", String.valueOf(caster.getPort()));
        // getInstance hands back a shared manager. tearDown's cleanup() resets it between tests,
        // and its return code is ignored because a test may already have cleaned up.
        sdk = RtcmSDKManager.getInstance(app);
    }

    @After
    public void tearDown() {
        sdk.cleanup();
        caster.close();
        System.clearProperty("stubs.caster.port");
    }

    /**
     * Builds an account with a fixed device id and type, attaches the recording callback and
     * passes the server through, which may be null.
     */
    private SDKConfig config(String key, String secret, ServerInfo server) {
        AccountInfo account = AccountInfo.builder().setKeyType(KeyType.QXWZ_SDK_KEY_TYPE_DSK)
            .setKey(key).setSecret(secret).setDeviceId("dev1").setDeviceType("rover").build();
        SDKConfig.Builder builder = SDKConfig.builder().setAccountInfo(account);
        builder.setRtcmSDKCallback(callback);
        return builder.setServerInfo(server).build();
    }

    /**
     * Initialises and authorises, then runs the main looper so the auth event is already in events
     * when the caller continues.
     */
    private void initAndAuth() {
        assertEquals(0, sdk.init(config("key", "secret", null)));
        assertEquals(0, sdk.auth());
        idle();
    }

    /**
     * The main looper does not run posted tasks by itself here (see the first test), so callbacks
     * arrive only when this drains it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 5 s, about 250 tries. Each try runs the main looper so
        // callbacks posted from worker threads get delivered. The final assert fails the test on
        // timeout.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void authStartReceiveSendGgaStopCleanup() throws Exception {
        assertEquals(0, sdk.init(config("key", "secret", null)));
        assertEquals(0, sdk.auth());
        assertTrue(events.isEmpty()); // callbacks wait for the config's looper
        idle();
        // Auth code 201 with the one capability. The list is compared whole, so no other event may
        // come before it.
        assertEquals(Collections.singletonList("auth 201 " + CAP1), events);
        assertEquals(0, sdk.start(1));
        idle();
        // The start event is read at index 1 because the auth event stays at index 0. The trailing
        // 1 is the capability id given to start.
        assertEquals("start 101 1", events.get(1));
        await(() -> data.size() >= RTCM.length);
        // Only the first ten bytes are compared, as the stream may have delivered more by then.
        assertArrayEquals(RTCM, Arrays.copyOf(data.toByteArray(), RTCM.length));
        assertEquals(0, sdk.sendGga(GGA));
        // The sentence travels from sendGga to the caster over a socket, so the test polls instead
        // of idling once.
        await(() -> caster.receivedGga().contains(GGA));
        assertEquals(0, sdk.stop(1));
        assertEquals(0, sdk.cleanup());
        // Stop and cleanup are not followed by an idle, so this counts only what arrived while
        // await kept the looper running. No status or capability event came during streaming.
        assertEquals(2, events.size());
    }

    @Test
    public void callsAreCheckedBeforeTheNativeSide() {
        // Before init, a call that needs the worker gives -4. setCoordSys with a null callback
        // still gives -2, because arguments are checked first.
        assertEquals(-4, sdk.auth());
        assertEquals(-2, sdk.setCoordSys(1, null));
        assertEquals(0, sdk.init(config("key", "secret", null)));
        // After init, an empty GGA is refused with -202. Before init or after cleanup, the same
        // call gives -4 instead.
        assertEquals(-202, sdk.sendGga(""));
        assertEquals(0, sdk.cleanup());
        // After a successful cleanup the manager answers as if it had never been initialised.
        assertEquals(-4, sdk.start(1));
    }

    @Test
    public void setsAndGetsTheCoordinateSystem() {
        List<String> results = new ArrayList<>();
        assertEquals(0, sdk.init(config("key", "secret", null)));
        assertEquals(0, sdk.setCoordSys(3, code -> results.add("set " + code)));
        assertEquals(0, sdk.getCoordSys((code, coordSys) -> results.add("get " + code + " " + coordSys)));
        idle();
        // Both callbacks are posted and run at the idle, in call order. get reports 3, the value
        // just set.
        assertEquals(Arrays.asList("set 0", "get 0 3"), results);
    }

    @Test
    public void capabilitiesAndAccount() throws Exception {
        List<String> results = new ArrayList<>();
        initAndAuth();
        // getCapsInfo answers directly from what auth found, without another looper turn.
        assertEquals(CAP1, sdk.getCapsInfo().toString());
        assertEquals(0, sdk.getOnlineCapInfo((code, caps) -> results.add("online " + code + " " + caps)));
        assertEquals(0, sdk.activate(new int[] {1}, (code, caps) -> results.add("activate " + code + " " + caps)));
        idle();
        assertEquals(Arrays.asList("online 0 " + CAP1, "activate 0 " + CAP1), results);
        assertEquals(0, sdk.updateCapsConfig());
        assertEquals(0, sdk.startWithParams(1, new StartCapParam()));
        idle();
        // start with parameters reports through the same onStart callback as start(1) does.
        assertEquals("start 101 1", events.get(1));
        assertEquals(0, sdk.uploadGGAByCapId(1, GGA));
        await(() -> caster.receivedGga().contains(GGA));
        Account account = sdk.getAccount();
        // The account echoes the key and the device id and type from config(). An error code of 0
        // marks it valid.
        assertEquals(Arrays.asList(0, "key", "dev1", "rover"), Arrays.asList(account.getErrorCode(),
            account.getKey(), account.getDeviceId(), account.getDeviceType()));
    }

    @Test
    public void remainingServiceCallsReachTheirCallbacks() {
        List<Integer> codes = new ArrayList<>();
        assertEquals(0, sdk.init(config("key", "secret", null)));
        assertEquals(0, sdk.sendCmd(1, new byte[] {1}, codes::add));
        assertEquals(0, sdk.uploadFile(new FileConfig("obs.dat", 10, 1, 0, 60, 0, "k"), codes::add));
        assertEquals(0, sdk.getStarXConfig(1, codes::add));
        assertEquals(0, sdk.queryResPackRequest("ser", "goods", 1, (code, info) -> codes.add(code)));
        assertEquals(0, sdk.auditDSK("name", "id", codes::add));
        // registerDcCallback hands the code to both of its callbacks, so seven calls give eight
        // codes.
        assertEquals(0, sdk.registerDcCallback(codes::add, (code, state) -> codes.add(code)));
        assertEquals(0, sdk.applyAccuracyEnhancement(codes::add));
        idle();
        // Every callback-based call returns 0 at once and then reports ERR_UNSUPPORTED through its
        // callback when the looper runs.
        assertEquals(Collections.nCopies(8, JNIWrapper.ERR_UNSUPPORTED), codes);
        // These three return ERR_UNSUPPORTED directly. A 2048-byte buffer passes the argument
        // check, while 2047 gives -2 in everyArgumentCheck.
        assertEquals(JNIWrapper.ERR_UNSUPPORTED, sdk.decryptStarXConfig("enc", 1L, new byte[2048]));
        assertEquals(JNIWrapper.ERR_UNSUPPORTED, sdk.uploadObservation(new ObservationInfo()));
        assertEquals(JNIWrapper.ERR_UNSUPPORTED, sdk.uploadResolveStatus(new ResolveStatusInfo()));
    }

    @Test
    public void keepsTheAccountBlob() {
        byte[] blob = {1, 2, 3};
        byte[] read = new byte[8];
        // Writes the blob to an account file under the app's files directory, which the next line
        // checks for.
        assertEquals(0, DefaultPersist.persistWrite(blob));
        assertTrue(new File(app.getFilesDir(), "qxwz/account").isFile());
        // The 8-byte buffer is large enough. Only the first 3 bytes are compared, since only those
        // belong to the blob.
        assertEquals(0, DefaultPersist.persistRead(read, read.length));
        assertArrayEquals(blob, Arrays.copyOf(read, 3));
    }

    @Test
    public void persistRefusesAMissingFileAShortBufferAndNullData() {
        byte[] read = new byte[2];
        // Robolectric gives each test a fresh files directory, so nothing is stored yet and the
        // read gives -1.
        assertEquals(-1, DefaultPersist.persistRead(read, read.length));
        assertEquals(-1, DefaultPersist.persistWrite(null));
        assertEquals(0, DefaultPersist.persistWrite(new byte[] {1, 2, 3}));
        // The stored 3 bytes do not fit the 2-byte buffer, so the read gives -1.
        assertEquals(-1, DefaultPersist.persistRead(read, read.length));
    }

    @Test
    public void reportsItsVersion() {
        assertEquals("1.5.1", sdk.getSDKVersion());
    }

    @Test
    public void everyArgumentCheck() {
        IRtcmSDKAuditDSKCallback audit = code -> { };
        String longName = new String(new char[100]).replace('\0', '名'); // 100 chars, 300 bytes
        // Before init: a bad argument is reported ahead of the missing worker.
        assertEquals(Arrays.asList(-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2),
            Arrays.asList(sdk.activate(null, (c, l) -> { }), sdk.activate(new int[0], null),
                sdk.getCoordSys(null), sdk.auditDSK("", "id", audit), sdk.sendCmd(1, null, null),
                sdk.uploadFile(null, code -> { }), sdk.uploadGGAByCapId(1, ""),
                sdk.queryResPackRequest("", "g", 1, (c, i) -> { }), sdk.queryResPackRequest("s", null, 1, (c, i) -> { }),
                sdk.queryResPackRequest(new String(new char[129]), "g", 1, (c, i) -> { }),
                sdk.getStarXConfig(1, null), sdk.decryptStarXConfig("enc", 1L, new byte[2047]),
                sdk.registerDcCallback(code -> { }, null), sdk.applyAccuracyEnhancement(null),
                sdk.uploadObservation(null), sdk.uploadResolveStatus(null), sdk.getOnlineCapInfo(null)));
        // sendGga("") gives -4 here rather than -2: its empty-GGA check runs only after init,
        // where it gives -202.
        assertEquals(Arrays.asList(-4, -4, -4), Arrays.asList(sdk.sendGga(""), sdk.cleanup(),
            sdk.getAccount().getErrorCode()));
        // The byte limits of auditDSK are checked on the worker.
        assertEquals(0, sdk.init(config("key", "secret", null)));
        // These are worker-side limits. A 300-byte name is refused, and the id is accepted at 18
        // bytes but refused at 19.
        assertEquals(Arrays.asList(-2, -2, 0), Arrays.asList(sdk.auditDSK(longName, "id", audit),
            sdk.auditDSK("name", "1234567890123456789", audit), sdk.auditDSK("name", "123456789012345678", audit)));
        // A config without an account is refused.
        assertEquals(-2, sdk.init(SDKConfig.builder().setRtcmSDKCallback(callback).build()));
    }

    @Test
    public void waitReturnsTheWorkersResultOfEachCall() throws Exception {
        initAndAuth();
        // After auth but before start there is no stream, so the worker answers ERR_NO_STREAM.
        assertEquals(JNIWrapper.ERR_NO_STREAM, sdk.sendGga(GGA));
        assertEquals(0, sdk.start(1));
        assertEquals(0, sdk.sendGga(GGA));
        assertEquals(0, sdk.stop(1));
        assertEquals(JNIWrapper.ERR_NO_STREAM, sdk.sendGga(GGA));
        Thread.currentThread().interrupt(); // an interrupted wait gives -1, and keeps the interrupt
        assertEquals(-1, sdk.auth());
        // Thread.interrupted() both checks and clears the flag, so the interrupt does not carry
        // into later tests.
        assertTrue(Thread.interrupted());
        // Two callers of one kind at once each get their own call's result.
        IRtcmSDKAuditDSKCallback audit = code -> { };
        // Fifty rounds give the two threads many chances to overlap. In every round, the 19-byte
        // id's -2 must reach only the other thread, and the main thread's 0 only the main thread.
        for (int i = 0; i < 50; i++) {
            int[] other = new int[1];
            Thread thread = new Thread(() -> other[0] = sdk.auditDSK("name", "1234567890123456789", audit));
            thread.start();
            assertEquals(0, sdk.auditDSK("name", "id", audit));
            thread.join();
            assertEquals(-2, other[0]);
        }
    }

    @Test
    public void cleanupResetsTheWorkerOnlyOnSuccess() {
        assertEquals(-2, sdk.init(config("", "secret", null))); // native refuses, worker is up
        assertEquals(-4, sdk.cleanup()); // native: nothing to clean up
        // -202 rather than -4 shows the worker survived the failed cleanup.
        assertEquals(-202, sdk.sendGga(""));
        assertEquals(0, sdk.init(config("key", "secret", null)));
        assertEquals(0, sdk.cleanup());
        // The worker is gone after a successful cleanup, so the call gives -4.
        assertEquals(-4, sdk.sendGga(""));
    }

    @Test
    public void authFailsForAnUnreachableCasterOrARefusedAccount() throws Exception {
        int deadPort;
        // Binds and then closes a socket on a free local port, leaving a port number with no
        // listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            deadPort = socket.getLocalPort();
        }
        assertEquals(0, sdk.init(config("key", "secret", new ServerInfo("127.0.0.1", deadPort, "127.0.0.1", deadPort))));
        // auth returns 0 because the call was accepted. The connection failure is reported later
        // through onAuth.
        assertEquals(0, sdk.auth());
        assertEquals(0, sdk.cleanup());
        ServerInfo server = new ServerInfo("127.0.0.1", caster.getPort(), "127.0.0.1", caster.getPort());
        assertEquals(0, sdk.init(config("key", "wrong", server)));
        assertEquals(0, sdk.auth());
        idle();
        // Both failures are delivered at this one idle, in call order, each with an empty
        // capability list.
        assertEquals(Arrays.asList("auth " + JNIWrapper.ERR_NETWORK + " []", "auth " + JNIWrapper.ERR_ACCOUNT + " []"),
            events);
        // After the refused account, the capability list is empty.
        assertEquals("[]", sdk.getCapsInfo().toString());
    }
}

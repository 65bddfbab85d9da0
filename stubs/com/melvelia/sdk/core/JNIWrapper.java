/*
 * Stand-in for the correction SDK's native core (its library can't be had here). It does the
 * core's work against an NTRIP v1 correction caster such as com.welronex.stubs.CorrectionCaster:
 * the account's key and secret are the caster's user and password, capability 1 is the caster's
 * stream. The caster is the open-API server given to setServerConfig, else the system properties
 * stubs.caster.host (default 127.0.0.1) and stubs.caster.port (default 2101); the mount point is
 * stubs.caster.mount (default RTCM32). Service calls the caster has nothing for report
 * ERR_UNSUPPORTED. No call throws: RtcmSDKManager's caller would wait out its 30 s.
 */
package com.melvelia.sdk.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

class JNIWrapper {

    static final int OK = 0;
    /** sendGga / uploadGGAByCapId with no stream open. */
    static final int ERR_NO_STREAM = -1;
    static final int ERR_ARGUMENT = -2;
    /** A service the caster has nothing for. */
    static final int ERR_UNSUPPORTED = -3;
    static final int ERR_NOT_INIT = -4;
    /** The caster can't be reached, or the stream was lost. */
    static final int ERR_NETWORK = -101;
    /** The caster refused the account (or the mount point). */
    static final int ERR_ACCOUNT = -300;
    static final int AUTH_OK = 201;
    static final int START_OK = 101;
    static final int DATA_TYPE_RTCM = 1;
    /** The one capability: the caster's correction stream. */
    static final int CAP_STREAM = 1;

    private static final int TIMEOUT_MS = 5000;

    private static volatile IRtcmSDKCallback callback;
    private static String openApiHost;
    private static int openApiPort;
    private static Account account;
    private static String secret;
    private static final List<CapInfo> caps = new ArrayList<>();
    private static int coordSys;
    private static Socket stream;

    static synchronized int setServerConfig(String host, int port, String ossHost, int ossPort) {
        if (host == null || host.isEmpty() || port <= 0 || port > 65535) {
            return ERR_ARGUMENT;
        }
        openApiHost = host;
        openApiPort = port;
        return OK;
    }

    static int setOssConfig(int heartbeatInterval, int retryInterval) {
        return heartbeatInterval < 0 || retryInterval < 0 ? ERR_ARGUMENT : OK;
    }

    static int setBdsFormat(int bdsFormat) {
        return OK;
    }

    static void registerCallback(IRtcmSDKCallback rtcmSDKCallback) {
        callback = rtcmSDKCallback;
    }

    static synchronized int initSDK(int keyType, String key, String keySecret, String deviceId,
        String deviceType) {
        if (key == null || key.isEmpty() || keySecret == null || keySecret.isEmpty()) {
            return ERR_ARGUMENT;
        }
        account = new Account();
        account.setKey(key);
        account.setDeviceId(deviceId);
        account.setDeviceType(deviceType);
        secret = keySecret;
        return OK;
    }

    static synchronized int auth() {
        if (account == null) {
            return ERR_NOT_INIT;
        }
        int code = checkAccount();
        callback.onAuth(code == OK ? AUTH_OK : code, new ArrayList<>(caps));
        return OK;
    }

    static synchronized int updateCapsConfig() {
        return account == null ? ERR_NOT_INIT : checkAccount();
    }

    static synchronized List<CapInfo> getCapsInfo() {
        return new ArrayList<>(caps);
    }

    static synchronized int start(int capId) {
        if (account == null) {
            return ERR_NOT_INIT;
        }
        int code = START_OK;
        if (!hasCap(capId)) {
            code = ERR_ARGUMENT;
        } else if (stream == null) {
            try {
                stream = openStream();
                if (stream == null) {
                    code = ERR_ACCOUNT;
                } else {
                    read(stream);
                }
            } catch (IOException e) {
                code = ERR_NETWORK;
            }
        }
        callback.onStart(code, capId);
        return OK;
    }

    static int startWithParams(int capId, StartCapParam param) {
        // The caster sends at its own pace; there is nothing to set.
        return start(capId);
    }

    static synchronized int sendGga(String gga) {
        if (stream == null) {
            return ERR_NO_STREAM;
        }
        try {
            stream.getOutputStream().write((gga.trim() + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return OK;
        } catch (IOException e) {
            return ERR_NETWORK;
        }
    }

    static synchronized int uploadGGAByCapId(int capId, String gga) {
        return capId == CAP_STREAM ? sendGga(gga) : ERR_NO_STREAM;
    }

    static synchronized int stop(int capId) {
        if (capId == CAP_STREAM) {
            closeStream();
        }
        return OK;
    }

    static synchronized int cleanUpSDK() {
        if (account == null) {
            return ERR_NOT_INIT;
        }
        closeStream();
        account = null;
        secret = null;
        openApiHost = null;
        caps.clear();
        coordSys = 0;
        return OK;
    }

    static synchronized Account getAccount() {
        Account copy = new Account();
        if (account == null) {
            copy.setErrorCode(ERR_NOT_INIT);
        } else {
            copy.setKey(account.getKey());
            copy.setDeviceId(account.getDeviceId());
            copy.setDeviceType(account.getDeviceType());
        }
        return copy;
    }

    static synchronized int setCoordSys(int coord, IRtcmSDKSetCoordCallback cb) {
        if (account == null) {
            return ERR_NOT_INIT;
        }
        coordSys = coord;
        cb.onResult(OK);
        return OK;
    }

    static synchronized int getCoordSys(IRtcmSDKGetCoordSysCallback cb) {
        if (account == null) {
            return ERR_NOT_INIT;
        }
        cb.onResult(OK, coordSys);
        return OK;
    }

    static synchronized int getOnlineCapInfo(IRtcmSDKGetOnlineCapInfoCallback cb) {
        if (account == null) {
            return ERR_NOT_INIT;
        }
        cb.onResult(OK, new ArrayList<>(caps));
        return OK;
    }

    /** Only the capabilities auth found can be had; any other id makes the result ERR_UNSUPPORTED. */
    static synchronized int activate(int[] capIds, IRtcmSDKActivateCallback cb) {
        if (account == null) {
            return ERR_NOT_INIT;
        }
        List<CapInfo> activated = new ArrayList<>();
        for (CapInfo cap : caps) {
            for (int id : capIds) {
                if (cap.getCapId() == id) {
                    activated.add(cap);
                }
            }
        }
        cb.onResult(activated.size() == capIds.length ? OK : ERR_UNSUPPORTED, activated);
        return OK;
    }

    static int sendCmd(int type, byte[] data, IRtcmSDKEncConfigCallback cb) {
        cb.onResult(ERR_UNSUPPORTED);
        return OK;
    }

    static int uploadFile(String name, long size, int type, long beginTime, long endTime, int flag,
        String fileKey, IRtcmSDKFileUploadCallback cb) {
        cb.onResult(ERR_UNSUPPORTED);
        return OK;
    }

    static int getStarXConfig(int starxId, IRtcmSDKStarXConfigCallback cb) {
        cb.onResult(ERR_UNSUPPORTED);
        return OK;
    }

    static int decryptStarXConfig(String data, long randomSeed, byte[] buffer, int length) {
        return ERR_UNSUPPORTED;
    }

    static int queryResPackRequest(String serCode, String goodsCode, int pageNum,
        IRtcmSDKQueryResPackCallback cb) {
        cb.onResult(ERR_UNSUPPORTED, null);
        return OK;
    }

    static int auditDSK(byte[] name, byte[] id, IRtcmSDKAuditDSKCallback cb) {
        cb.onResult(ERR_UNSUPPORTED);
        return OK;
    }

    static int registerDcCallback(IRtcmSDKGetDevCallback getDevCallback,
        IRtcmSDKDevStateCallback devStateCallback) {
        getDevCallback.onResult(ERR_UNSUPPORTED);
        devStateCallback.onResult(ERR_UNSUPPORTED, null);
        return OK;
    }

    static int applyAccuracyEnhancement(IRtcmSDKApplyAECallback cb) {
        cb.onResult(ERR_UNSUPPORTED);
        return OK;
    }

    static int uploadObservation(ObservationInfo observationInfo) {
        return ERR_UNSUPPORTED;
    }

    static int uploadResolveStatus(ResolveStatusInfo resolveStatusInfo) {
        return ERR_UNSUPPORTED;
    }

    /** Asks the caster for the stream with the account; the stream capability is 0 (usable) when it is given. */
    private static int checkAccount() {
        caps.clear();
        try (Socket socket = openStream()) {
            if (socket == null) {
                return ERR_ACCOUNT;
            }
        } catch (IOException e) {
            return ERR_NETWORK;
        }
        caps.add(new CapInfo(CAP_STREAM, (byte) 0));
        return OK;
    }

    private static boolean hasCap(int capId) {
        for (CapInfo cap : caps) {
            if (cap.getCapId() == capId && cap.getState() == 0) {
                return true;
            }
        }
        return false;
    }

    /** NTRIP v1 request for the mount point; the open socket, or null when the caster refuses. */
    private static Socket openStream() throws IOException {
        String host = openApiHost != null ? openApiHost : System.getProperty("stubs.caster.host", "127.0.0.1");
        int port = openApiHost != null ? openApiPort : Integer.getInteger("stubs.caster.port", 2101);
        String auth = Base64.getEncoder().encodeToString(
            (account.getKey() + ":" + secret).getBytes(StandardCharsets.UTF_8));
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            socket.getOutputStream().write(("GET /" + System.getProperty("stubs.caster.mount", "RTCM32")
                + " HTTP/1.0\r\nUser-Agent: NTRIP RtcmSDK\r\nAuthorization: Basic " + auth + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder status = new StringBuilder();
            InputStream in = socket.getInputStream();
            for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                status.append((char) b);
            }
            if (!status.toString().startsWith("ICY 200")) {
                socket.close();
                return null;
            }
            socket.setSoTimeout(0);
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /** Hands every chunk of the stream to onData; a stream the caster ends is reported by onStatus. */
    private static void read(final Socket socket) {
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                    callback.onData(DATA_TYPE_RTCM, Arrays.copyOf(buf, n));
                }
            } catch (IOException ignored) {
                // closed by stop / cleanUpSDK, or lost
            }
            synchronized (JNIWrapper.class) {
                if (stream != socket) {
                    return;
                }
                closeStream();
            }
            callback.onStatus(ERR_NETWORK);
        }, "rtcm_stream");
        reader.setDaemon(true);
        reader.start();
    }

    private static void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // nothing left to close
            }
            stream = null;
        }
    }
}

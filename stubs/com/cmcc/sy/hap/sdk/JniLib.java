/*
 * Stand-in for the CMCC high-precision positioning SDK's native library (com.cmcc.sy.hap.sdk, not
 * to be had here). It fetches the corrections from the local correction caster (CorrectionCaster
 * in stubs/) over NTRIP v1: host from the setting "stubs.caster.host" (default 127.0.0.1), port
 * from "stubs.caster.port" (default 2101), the source node's name as the mount point, and the
 * device ID as the account (with an empty password). The stream starts with the first GGA sent,
 * which then goes up to the caster like every later one.
 *
 * Statuses (getRtcmStatus and the callback): 2000 started, 2001 correction data, 1001 network
 * error (tried again on the next GGA), 1002 empty GGA, 3009 account refused, 3002 wrong password,
 * 5001 no such source node.
 */
package com.cmcc.sy.hap.sdk;

import com.welronex.stubs.CasterClient;

public class JniLib {
    private static ICallback callback;
    private static String deviceId = "";
    private static SourceNodeEnum sourceNode = SourceNodeEnum.NODE1;
    private static CasterClient client;
    private static volatile int status = 0;

    public static synchronized void startSdk(ICallback callBack) {
        stopSdk();
        callback = callBack;
    }

    public static synchronized void setDeviceID(String deviceID) {
        deviceId = deviceID;
    }

    public static synchronized void setSourceNode(SourceNodeEnum node) {
        sourceNode = node;
    }

    public static synchronized void setServerPort(ServerPortEnum port) {
        // one port only: the caster's, from the setting
    }

    public static int getRtcmStatus() {
        return status;
    }

    public static synchronized void sendGGA(String gga) {
        if (callback == null) return;
        if (gga == null || gga.isEmpty()) {
            status = 1002;
            report(callback, 1002, null);
            return;
        }
        if (client == null || status == 1001) {
            if (status == 3009 || status == 3002 || status == 5001) return;
            if (client != null) client.close();
            Session session = new Session();
            client = session.self = new CasterClient(Integer.getInteger("stubs.caster.port", 2101), sourceNode.name(),
                    deviceId, "", session);
            client.start();
        }
        client.sendGga(gga);
    }

    public static synchronized void stopSdk() {
        if (client != null) client.close();
        client = null;
        callback = null;
        status = 0;
    }

    /** One connection to the caster; it reports only while it is the SDK's current one. */
    private static class Session implements CasterClient.Listener {
        private final ICallback owner = callback;
        private CasterClient self;

        @Override
        public void connected() {
        }

        @Override
        public void accepted() {
            report(2000, null);
        }

        @Override
        public void refused(String reply) {
            report(reply.contains("Bad Password") ? 3002 : reply.contains("Mount Point") ? 5001 : 3009, null);
        }

        @Override
        public void data(byte[] data) {
            report(2001, data);
        }

        @Override
        public void lost(boolean wasConnected) {
            report(1001, null);
        }

        private void report(int code, byte[] data) {
            synchronized (JniLib.class) {
                if (client != self) return;
                status = code;
            }
            JniLib.report(owner, code, data);
        }
    }

    private static void report(ICallback owner, int code, byte[] data) {
        owner.onResult(data, code == 2000 || code == 2001 ? 0 : code, code);
    }
}

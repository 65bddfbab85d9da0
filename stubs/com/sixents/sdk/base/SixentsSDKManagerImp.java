/*
 * Stand-in for the Sixents correction SDK (com.sixents.sdk, not to be had here). It fetches the
 * corrections from the local correction caster (CorrectionCaster in stubs/) over NTRIP v1: host
 * from the setting "stubs.caster.host" (default 127.0.0.1), port and mount point from SdkConf,
 * the key and secret as the account.
 *
 * Returns: 0 done; -1 sdkInit without key, secret, mount point or callbacks; -11 sdkInit or
 * sdkStart while started; -401 sdkStart before sdkInit.
 * Statuses: 1001 connected, 1002 caster not reached, 1201 account accepted (data follows),
 * 1204 account refused, 1203 no such mount point, 1302 link dropped, 1307 stopped,
 * 1405 empty GGA.
 */
package com.sixents.sdk.base;

import com.sixents.sdk.conf.SdkConf;
import com.welronex.stubs.CasterClient;

public class SixentsSDKManagerImp {
    private static final SixentsSDKManagerImp INSTANCE = new SixentsSDKManagerImp();

    public static SixentsSDKManagerImp getInstance() {
        return INSTANCE;
    }

    private SdkConf conf;
    private CasterClient client;

    public synchronized int sdkInit(SdkConf sdkConf) {
        if (client != null) return -11;
        if (sdkConf.key.isEmpty() || sdkConf.secret.isEmpty() || sdkConf.mountPoint.isEmpty()
                || sdkConf.diffDataCallBack == null || sdkConf.statusCallBack == null) return -1;
        conf = sdkConf;
        return 0;
    }

    public synchronized int sdkStart() {
        if (conf == null) return -401;
        if (client != null) return -11;
        SdkConf c = conf;
        CasterClient[] self = new CasterClient[1];
        client = self[0] = new CasterClient(c.serverPort, c.mountPoint, c.key, c.secret, new CasterClient.Listener() {
            @Override
            public void connected() {
                status(1001);
            }

            @Override
            public void accepted() {
                status(1201);
            }

            @Override
            public void refused(String reply) {
                status(reply.contains("Mount Point") ? 1203 : 1204);
            }

            @Override
            public void data(byte[] data) {
                if (isCurrent()) c.diffDataCallBack.diffdata(data, data.length);
            }

            @Override
            public void lost(boolean wasConnected) {
                status(wasConnected ? 1302 : 1002);
            }

            private void status(int code) {
                if (isCurrent()) c.statusCallBack.status(code);
            }

            private boolean isCurrent() {
                synchronized (SixentsSDKManagerImp.this) {
                    return client == self[0];
                }
            }
        });
        client.start();
        return 0;
    }

    public void sdkSendGGAStr(String gga) {
        SdkConf c;
        CasterClient current;
        synchronized (this) {
            c = conf;
            current = client;
        }
        if (current == null) return;
        if (gga == null || gga.isEmpty()) {
            c.statusCallBack.status(1405);
            return;
        }
        current.sendGga(gga);
    }

    public int sdkStop() {
        SdkConf c;
        synchronized (this) {
            if (client == null) return 0;
            client.close();
            client = null;
            c = conf;
        }
        c.statusCallBack.status(1307);
        return 0;
    }

    public synchronized int sdkFinal() {
        if (client != null) return -11;
        conf = null;
        return 0;
    }
}

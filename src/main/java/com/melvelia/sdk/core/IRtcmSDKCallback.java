package com.melvelia.sdk.core;

import java.util.List;

/**
 * Events of the correction service, delivered on the looper of SDKConfig.
 */
public interface IRtcmSDKCallback {
    /**
     * Result of auth: 201 and the account's capabilities, or an error code.
     */
    void onAuth(int code, List<CapInfo> capInfos);

    /**
     * A status or error code of the running service.
     */
    void onStatus(int code);

    /**
     * Result of start: 101 when capability caps is running, or an error code.
     */
    void onStart(int code, int caps);

    /**
     * Correction data of the given type.
     */
    void onData(int type, byte[] data);

    /**
     * A status change of capability caps.
     */
    void onCapStatus(int caps, int code);
}

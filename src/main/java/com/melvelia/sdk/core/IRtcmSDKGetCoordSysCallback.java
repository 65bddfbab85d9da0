package com.melvelia.sdk.core;

/**
 * Result of getCoordSys: 0 and the configured coordinate system, or an error code.
 */
public interface IRtcmSDKGetCoordSysCallback {
    /**
     * The coordSys value holds the configured system only when code is 0.
     */
    void onResult(int code, int coordSys);
}

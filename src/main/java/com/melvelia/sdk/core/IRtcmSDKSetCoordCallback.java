package com.melvelia.sdk.core;

/**
 * Result of setCoordSys: 0, or an error code.
 */
public interface IRtcmSDKSetCoordCallback {
    /**
     * Through RtcmSDKSetCoordCallback, this is posted to that wrapper's handler looper.
     */
    void onResult(int code);
}

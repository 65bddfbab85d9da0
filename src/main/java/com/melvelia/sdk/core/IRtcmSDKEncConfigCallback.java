package com.melvelia.sdk.core;

/**
 * Result of sendCmd: 0, or an error code.
 */
public interface IRtcmSDKEncConfigCallback {
    /**
     * Through RtcmSDKEncConfigCallback, this is posted to that wrapper's handler looper.
     */
    void onResult(int code);
}

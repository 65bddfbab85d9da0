package com.melvelia.sdk.core;

/**
 * Result of getStarXConfig: 0, or an error code.
 */
public interface IRtcmSDKStarXConfigCallback {
    /**
     * Through RtcmSDKStarXConfigCallback, this is posted to that wrapper's handler looper.
     */
    void onResult(int code);
}

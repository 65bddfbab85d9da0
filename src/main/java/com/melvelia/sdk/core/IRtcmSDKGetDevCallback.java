package com.melvelia.sdk.core;

/**
 * Device information push registered by registerDcCallback: 0, or an error code.
 */
public interface IRtcmSDKGetDevCallback {
    /**
     * Through RtcmSDKGetDevCallback, this is posted to that wrapper's handler looper.
     */
    void onResult(int code);
}

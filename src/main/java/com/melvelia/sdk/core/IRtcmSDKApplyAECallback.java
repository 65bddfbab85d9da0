package com.melvelia.sdk.core;

/**
 * Result of applyAccuracyEnhancement: 0, or an error code.
 */
public interface IRtcmSDKApplyAECallback {
    /**
     * Through RtcmSDKApplyAECallback, this is posted to that wrapper's handler looper.
     */
    void onResult(int code);
}

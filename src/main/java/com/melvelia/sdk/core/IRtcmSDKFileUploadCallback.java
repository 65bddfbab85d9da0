package com.melvelia.sdk.core;

/**
 * Result of uploadFile: 0, or an error code.
 */
public interface IRtcmSDKFileUploadCallback {
    /**
     * Through RtcmSDKFileUploadCallback, this is posted to that wrapper's handler looper.
     */
    void onResult(int code);
}

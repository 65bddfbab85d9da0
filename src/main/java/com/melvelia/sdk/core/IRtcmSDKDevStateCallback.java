package com.melvelia.sdk.core;

/**
 * Device state push registered by registerDcCallback: 0 and the state, or an error code.
 */
public interface IRtcmSDKDevStateCallback {
    /**
     * Read deviceStateInfo only when code is 0. It arrives through RtcmSDKDevStateCallback's
     * handler.
     */
    void onResult(int code, DeviceStateInfo deviceStateInfo);
}

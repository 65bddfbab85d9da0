/*
 * Moves a device-state result onto the handler's thread. onResult posts a lambda that captures the
 * code and the DeviceStateInfo reference, so the app sees that object as it stands when the
 * message runs.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.DeviceStateInfo;
import com.melvelia.sdk.core.IRtcmSDKDevStateCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKDevStateCallback} on the handler's looper.
 */
public class RtcmSDKDevStateCallback implements IRtcmSDKDevStateCallback {

    private final Handler handler;
    private final IRtcmSDKDevStateCallback callback;

    public RtcmSDKDevStateCallback(Handler handler, IRtcmSDKDevStateCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code, final DeviceStateInfo deviceStateInfo) {
        // Returns before the app callback runs; delivery follows the handler's queue order.
        handler.post(() -> callback.onResult(code, deviceStateInfo));
    }
}

/*
 * Delivers a coordinate-system result on the handler's thread. Both ints are captured by value
 * when onResult is called, so the posted run sees exactly those numbers.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKGetCoordSysCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKGetCoordSysCallback} on the handler's looper.
 */
public class RtcmSDKGetCoordSysCallback implements IRtcmSDKGetCoordSysCallback {

    private final Handler handler;
    private final IRtcmSDKGetCoordSysCallback callback;

    public RtcmSDKGetCoordSysCallback(Handler handler, IRtcmSDKGetCoordSysCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code, final int coordSys) {
        // The caller returns at once; the app callback runs later, when the looper processes the
        // message.
        handler.post(() -> callback.onResult(code, coordSys));
    }
}

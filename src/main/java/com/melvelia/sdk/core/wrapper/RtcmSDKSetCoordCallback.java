package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKSetCoordCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKSetCoordCallback} on the handler's looper.
 */
public class RtcmSDKSetCoordCallback implements IRtcmSDKSetCoordCallback {

    private final Handler handler;
    private final IRtcmSDKSetCoordCallback callback;

    /**
     * The callback must be non-null. It is used only later, on the looper.
     */
    public RtcmSDKSetCoordCallback(Handler handler, IRtcmSDKSetCoordCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code) {
        // If the handler's looper has quit, post returns false and the code is lost.
        handler.post(() -> callback.onResult(code));
    }
}

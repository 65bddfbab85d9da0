package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKGetDevCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKGetDevCallback} on the handler's looper.
 */
public class RtcmSDKGetDevCallback implements IRtcmSDKGetDevCallback {

    private final Handler handler;
    private final IRtcmSDKGetDevCallback callback;

    /**
     * The callback must be non-null. It is used only later, on the looper.
     */
    public RtcmSDKGetDevCallback(Handler handler, IRtcmSDKGetDevCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code) {
        // If the handler's looper has quit, post returns false and the code is lost.
        handler.post(() -> callback.onResult(code));
    }
}

package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKEncConfigCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKEncConfigCallback} on the handler's looper.
 */
public class RtcmSDKEncConfigCallback implements IRtcmSDKEncConfigCallback {

    private final Handler handler;
    private final IRtcmSDKEncConfigCallback callback;

    /**
     * The callback must be non-null. It is used only later, on the looper.
     */
    public RtcmSDKEncConfigCallback(Handler handler, IRtcmSDKEncConfigCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code) {
        // If the handler's looper has quit, post returns false and the code is lost.
        handler.post(() -> callback.onResult(code));
    }
}

package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKStarXConfigCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKStarXConfigCallback} on the handler's looper.
 */
public class RtcmSDKStarXConfigCallback implements IRtcmSDKStarXConfigCallback {

    private final Handler handler;
    private final IRtcmSDKStarXConfigCallback callback;

    /**
     * The callback must be non-null. It is used only later, on the looper.
     */
    public RtcmSDKStarXConfigCallback(Handler handler, IRtcmSDKStarXConfigCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code) {
        // If the handler's looper has quit, post returns false and the config result is lost.
        handler.post(() -> callback.onResult(code));
    }
}

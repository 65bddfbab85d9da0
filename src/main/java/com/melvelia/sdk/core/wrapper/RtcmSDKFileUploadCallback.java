package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKFileUploadCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKFileUploadCallback} on the handler's looper.
 */
public class RtcmSDKFileUploadCallback implements IRtcmSDKFileUploadCallback {

    private final Handler handler;
    private final IRtcmSDKFileUploadCallback callback;

    /**
     * The callback must be non-null. It is used only later, on the looper.
     */
    public RtcmSDKFileUploadCallback(Handler handler, IRtcmSDKFileUploadCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code) {
        // If the handler's looper has quit, post returns false and the upload result is lost.
        handler.post(() -> callback.onResult(code));
    }
}

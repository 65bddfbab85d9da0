package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKAuditDSKCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKAuditDSKCallback} on the handler's looper.
 */
public class RtcmSDKAuditDSKCallback implements IRtcmSDKAuditDSKCallback {

    private final Handler handler;
    private final IRtcmSDKAuditDSKCallback callback;

    /**
     * The callback must be non-null. It is used only later, on the looper.
     */
    public RtcmSDKAuditDSKCallback(Handler handler, IRtcmSDKAuditDSKCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code) {
        // If the handler's looper has quit, post returns false and the code is lost.
        handler.post(() -> callback.onResult(code));
    }
}

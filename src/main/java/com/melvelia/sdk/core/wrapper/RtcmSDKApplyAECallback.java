package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.IRtcmSDKApplyAECallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKApplyAECallback} on the handler's looper.
 */
public class RtcmSDKApplyAECallback implements IRtcmSDKApplyAECallback {

    private final Handler handler;
    private final IRtcmSDKApplyAECallback callback;

    /**
     * The callback must be non-null. It is used only later, on the looper.
     */
    public RtcmSDKApplyAECallback(Handler handler, IRtcmSDKApplyAECallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code) {
        // If the handler's looper has quit, post returns false and the code is lost.
        handler.post(() -> callback.onResult(code));
    }
}

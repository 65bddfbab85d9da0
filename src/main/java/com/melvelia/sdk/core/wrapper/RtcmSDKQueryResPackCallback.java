/*
 * Delivers one resource-package query result on the handler's thread. The lambda captures the code
 * and the ResPackInfo reference, and the app callback runs when the handler's looper reaches the
 * message.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.ResPackInfo;
import com.melvelia.sdk.core.IRtcmSDKQueryResPackCallback;

/**
 * Hands the native side's result to an {@link IRtcmSDKQueryResPackCallback} on the handler's looper.
 */
public class RtcmSDKQueryResPackCallback implements IRtcmSDKQueryResPackCallback {

    private final Handler handler;
    private final IRtcmSDKQueryResPackCallback callback;

    public RtcmSDKQueryResPackCallback(Handler handler, IRtcmSDKQueryResPackCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code, final ResPackInfo resPackInfo) {
        // onResult returns before delivery, so the caller cannot rely on the app callback having
        // run.
        handler.post(() -> callback.onResult(code, resPackInfo));
    }
}

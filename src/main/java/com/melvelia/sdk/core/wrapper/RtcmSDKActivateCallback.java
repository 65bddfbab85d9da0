/*
 * Moves an activate result from whatever thread calls onResult onto the handler's thread. onResult
 * posts a lambda that captures the code and list references, then returns at once. The app
 * callback runs later, in the handler's message order.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.CapInfo;
import com.melvelia.sdk.core.IRtcmSDKActivateCallback;

import java.util.List;

/**
 * Hands the native side's result to an {@link IRtcmSDKActivateCallback} on the handler's looper.
 */
public class RtcmSDKActivateCallback implements IRtcmSDKActivateCallback {

    private final Handler handler;
    private final IRtcmSDKActivateCallback callback;

    public RtcmSDKActivateCallback(Handler handler, IRtcmSDKActivateCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code, final List<CapInfo> capInfos) {
        // The caller does not wait: the app callback runs only after the handler's looper
        // processes this message.
        handler.post(() -> callback.onResult(code, capInfos));
    }
}

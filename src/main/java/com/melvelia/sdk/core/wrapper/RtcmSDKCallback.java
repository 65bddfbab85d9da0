/*
 * Forwards each of the five service events to the app callback on the handler's thread. Every
 * method wraps its arguments in a lambda and goes through post. Because the callback field is
 * final, the decision to drop events is fixed by the constructor argument.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.CapInfo;
import com.melvelia.sdk.core.IRtcmSDKCallback;

import java.util.List;

/**
 * Hands the native side's events to the app's {@link IRtcmSDKCallback} on the handler's looper;
 * with no app callback they are dropped.
 */
public class RtcmSDKCallback implements IRtcmSDKCallback {

    private final Handler handler;
    private final IRtcmSDKCallback callback;

    public RtcmSDKCallback(Handler handler, IRtcmSDKCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    /**
     * When the app callback is null, nothing is queued, so the event and its arguments are
     * discarded.
     */
    private void post(Runnable event) {
        if (callback != null) {
            handler.post(event);
        }
    }

    @Override
    public void onAuth(final int code, final List<CapInfo> capInfos) {
        post(() -> callback.onAuth(code, capInfos));
    }

    @Override
    public void onStatus(final int code) {
        post(() -> callback.onStatus(code));
    }

    @Override
    public void onStart(final int code, final int caps) {
        post(() -> callback.onStart(code, caps));
    }

    @Override
    public void onData(final int type, final byte[] data) {
        // The array reference is captured, not copied, so writes to it between this call and the
        // posted run are seen by the app.
        post(() -> callback.onData(type, data));
    }

    @Override
    public void onCapStatus(final int caps, final int code) {
        post(() -> callback.onCapStatus(caps, code));
    }
}

/*
 * Moves an online-capability result onto the handler's thread. onResult captures the code and the
 * list reference in a posted lambda, so changes made to that list before the message runs are
 * visible to the app.
 */
package com.melvelia.sdk.core.wrapper;

import android.os.Handler;

import com.melvelia.sdk.core.CapInfo;
import com.melvelia.sdk.core.IRtcmSDKGetOnlineCapInfoCallback;

import java.util.List;

/**
 * Hands the native side's result to an {@link IRtcmSDKGetOnlineCapInfoCallback} on the handler's looper.
 */
public class RtcmSDKGetOnlineCapInfoCallback implements IRtcmSDKGetOnlineCapInfoCallback {

    private final Handler handler;
    private final IRtcmSDKGetOnlineCapInfoCallback callback;

    public RtcmSDKGetOnlineCapInfoCallback(Handler handler, IRtcmSDKGetOnlineCapInfoCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onResult(final int code, final List<CapInfo> capInfos) {
        // Queued, not called directly: the calling thread never runs app code here.
        handler.post(() -> callback.onResult(code, capInfos));
    }
}

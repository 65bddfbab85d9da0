package com.melvelia.sdk.core;

import java.util.List;

/**
 * Result of activate: 0 and the activated services, or an error code.
 */
public interface IRtcmSDKActivateCallback {
    /**
     * Through RtcmSDKActivateCallback, this runs on that wrapper's handler looper.
     */
    void onResult(int code, List<CapInfo> capInfos);
}

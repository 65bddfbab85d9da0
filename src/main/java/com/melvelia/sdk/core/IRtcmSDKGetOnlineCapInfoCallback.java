package com.melvelia.sdk.core;

import java.util.List;

/**
 * Result of getOnlineCapInfo: 0 and the services open on the account, or an error code.
 */
public interface IRtcmSDKGetOnlineCapInfoCallback {
    /**
     * Read capInfos only when code is 0. It is posted via RtcmSDKGetOnlineCapInfoCallback.
     */
    void onResult(int code, List<CapInfo> capInfos);
}

package com.melvelia.sdk.core;

/**
 * Result of queryResPackRequest: 0 and one page of resource packages, or an error code.
 */
public interface IRtcmSDKQueryResPackCallback {
    /**
     * Read resPackInfo only when code is 0. It is posted via RtcmSDKQueryResPackCallback.
     */
    void onResult(int code, ResPackInfo resPackInfo);
}

package com.melvelia.sdk.core;

/**
 * Result of auditDSK: 0, or an error code.
 */
public interface IRtcmSDKAuditDSKCallback {
    /**
     * Through RtcmSDKAuditDSKCallback, this is posted to that wrapper's handler looper.
     */
    void onResult(int code);
}

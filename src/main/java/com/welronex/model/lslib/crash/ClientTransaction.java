package com.welronex.model.lslib.crash;

import android.os.IBinder;

/**
 *
 * @hide
 */
public class ClientTransaction {
    /**
     * Get the target activity token for the transaction.
     *
     * @return An activity token as an IBinder.
     */
    public IBinder getActivityToken() {
        // Always returns null, so callers never get an activity token here.
        return null;
    }
}

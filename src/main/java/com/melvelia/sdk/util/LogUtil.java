package com.melvelia.sdk.util;

import android.util.Log;

/**
 * SDK log on android.util.Log; info lines only while debugging is on, errors always.
 */
public class LogUtil {

    private static final String TAG = "RtcmSDK";
    /**
     * This is off by default. Being static, one switch covers all SDK info logging in the process.
     */
    private static boolean sDebugable = false;

    public static void setDebugable(boolean debugable) {
        sDebugable = debugable;
    }

    public static void i(String msg) {
        if (sDebugable) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

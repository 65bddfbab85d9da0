package com.melvelia.sdk.util;

import android.content.Context;

/**
 * Holds the context the SDK was last obtained with.
 */
public class RuntimeUtil {

    private static Context sContext;

    public static void setContext(Context context) {
        // Each call replaces the earlier context. Until the first call, the value is null.
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}

/*
 * Stand-in for the CMCC high-precision positioning SDK (com.cmcc.sy.hap.sdk, not to be had here):
 * the callback of JniLib.startSdk.
 */
package com.cmcc.sy.hap.sdk;

public interface ICallback {
    /**
     * @param result    correction bytes with status 2001, else null
     * @param errorCode 0, or the status when it is an error
     * @param status    the SDK's status (see JniLib)
     */
    void onResult(byte[] result, int errorCode, Integer status);
}

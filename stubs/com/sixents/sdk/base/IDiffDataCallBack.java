/*
 * Stand-in for the Sixents correction SDK (com.sixents.sdk, not to be had here): receives the
 * correction bytes.
 */
package com.sixents.sdk.base;

public interface IDiffDataCallBack {
    void diffdata(byte[] data, int length);
}

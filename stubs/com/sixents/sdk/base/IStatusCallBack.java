/*
 * Stand-in for the Sixents correction SDK (com.sixents.sdk, not to be had here): receives the
 * SDK's status codes (see SixentsSDKManagerImp).
 */
package com.sixents.sdk.base;

public interface IStatusCallBack {
    void status(int code);
}

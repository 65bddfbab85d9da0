/*
 * Package-private pair of two device callbacks, set once and passed along as one object. The
 * constructor does not check either reference, so either can be null.
 */
package com.melvelia.sdk.core;

/**
 * The two device callbacks of registerDcCallback, carried to the worker together.
 */
final class RegisterDCCallbackInfo {

    private final IRtcmSDKGetDevCallback devCallBack;
    private final IRtcmSDKDevStateCallback devStateCallback;

    RegisterDCCallbackInfo(IRtcmSDKGetDevCallback devCallBack,
        IRtcmSDKDevStateCallback devStateCallback) {
        this.devCallBack = devCallBack;
        this.devStateCallback = devStateCallback;
    }

    IRtcmSDKGetDevCallback getDevCallBack() {
        return devCallBack;
    }

    IRtcmSDKDevStateCallback getDevStateCallback() {
        return devStateCallback;
    }
}

/*
 * Mutable holder filled in through setters. Until a setter runs, errorCode reads 0 and the three
 * strings read null, so a fresh Account looks the same as one with errorCode 0 and no details.
 */
package com.melvelia.sdk.core;

/**
 * The account the SDK was initialised with; errorCode is 0, or why no account can be given.
 */
public final class Account {

    private int errorCode;
    private String key;
    private String deviceId;
    private String deviceType;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // Prints all four fields with the strings in quotes; unset strings appear as 'null', for
        // example Account{errorCode=0, key='null', deviceId='null', deviceType='null'}.
        return "Account{" + "errorCode=" + errorCode + ", key='" + key + '\''
            + ", deviceId='" + deviceId + '\'' + ", deviceType='" + deviceType + '\'' + '}';
    }
}

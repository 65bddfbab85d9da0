/*
 * Stand-in for the Sixents correction SDK (com.sixents.sdk, not to be had here): the kind of
 * account key; AK is a key and secret pair.
 */
package com.sixents.sdk.types;

public enum APIType {
    API_TYPE_AK
}

package com.melvelia.sdk.core;

/**
 * Monitor one kind of worker call waits on; the worker leaves the call's result in ret.
 */
final class RtcmLock {

    final String name;
    /** Held by one caller of this kind from its send until it has read ret. */
    final Object calls = new Object();
    int ret;

    RtcmLock(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // This shows the last ret, which stays until the next call of this kind writes over it.
        return "RtcmLock{" + name + ", ret=" + ret + '}';
    }
}

/*
 * Immutable pair of ints, fixed by the constructor and passed on as given, with no range or unit
 * checks.
 */
package com.melvelia.sdk.configs;

/**
 * Timing of OSS uploads: heartbeat and retry intervals.
 */
public final class OssConfig {

    private final int heartbeatInterval;
    private final int retryInterval;

    public OssConfig(int heartbeatInterval, int retryInterval) {
        this.heartbeatInterval = heartbeatInterval;
        this.retryInterval = retryInterval;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public int getRetryInterval() {
        return retryInterval;
    }
}

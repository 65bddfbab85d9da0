package com.melvelia.sdk.core;

/**
 * One capability (service) of the account and its state; state 0 means it can be started.
 */
public final class CapInfo {

    private final int capId;
    /**
     * The state is a signed byte, so stored values above 127 read back as negative.
     */
    private final byte state;

    public CapInfo(int capId, byte state) {
        this.capId = capId;
        this.state = state;
    }

    public int getCapId() {
        return capId;
    }

    public byte getState() {
        return state;
    }

    @Override
    public String toString() {
        return "CapInfo{" + "capId=" + capId + ", state=" + state + '}';
    }
}

package com.melvelia.sdk.types;

/**
 * BDS message format of the correction stream; the value is what the native core receives.
 */
public enum BdsFormat {
    /** 北斗二号 */
    BDS2(0),
    /** 北斗三号 */
    BDS3(1);

    /**
     * Read getValue for the native number. Do not rely on ordinal().
     */
    private final int value;

    BdsFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

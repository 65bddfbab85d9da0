package com.melvelia.sdk.types;

/**
 * Kind of key an account signs in with; the value is what the native core receives.
 */
public enum KeyType {
    /** 设备密钥(DSK) */
    QXWZ_SDK_KEY_TYPE_DSK(0);

    /**
     * Read getValue for the native number. Do not rely on ordinal().
     */
    private final int value;

    KeyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Immutable account record that can only be made through Builder. The constructor copies the
 * builder's five fields once, so setter calls after build do not change an AccountInfo that
 * already exists. No field is checked, and any field left unset reads back as null. The getters
 * only return what was copied.
 */
package com.melvelia.sdk.configs;

import com.melvelia.sdk.types.KeyType;

/**
 * Account the SDK signs in with: key type, key and secret, and the device it runs for.
 */
public final class AccountInfo {

    private final KeyType keyType;
    private final String key;
    private final String secret;
    private final String deviceId;
    private final String deviceType;

    /**
     * Private, so build is the only way to get an instance.
     */
    private AccountInfo(Builder builder) {
        keyType = builder.keyType;
        key = builder.key;
        secret = builder.secret;
        deviceId = builder.deviceId;
        deviceType = builder.deviceType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public static final class Builder {
        private KeyType keyType;
        private String key;
        private String secret;
        private String deviceId;
        private String deviceType;

        public Builder setKeyType(KeyType keyType) {
            this.keyType = keyType;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        /**
         * Each call returns a new instance from the builder's current values, so one builder can
         * produce several accounts that differ only in the fields changed between calls.
         */
        public AccountInfo build() {
            return new AccountInfo(this);
        }
    }
}

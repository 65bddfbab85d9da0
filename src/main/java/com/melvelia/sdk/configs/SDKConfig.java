/*
 * Immutable settings object that can only be created through Builder. The private constructor
 * copies all six builder fields once, so later builder changes never reach a built SDKConfig.
 * build checks nothing: every field left unset reads back as null. The looper is the exception,
 * because getLooper fills in the main looper when read.
 */
package com.melvelia.sdk.configs;

import android.os.Looper;

import com.melvelia.sdk.core.IRtcmSDKCallback;
import com.melvelia.sdk.types.BdsFormat;

/**
 * Settings for RtcmSDKManager.init. Only the account and the callback are needed; server, OSS and
 * BDS settings stay null unless set, and callbacks run on the main looper unless another is set.
 */
public final class SDKConfig {

    private final AccountInfo accountInfo;
    private final IRtcmSDKCallback rtcmSDKCallback;
    private final ServerInfo serverInfo;
    private final OssConfig ossConfig;
    private final BdsFormat bdsFormat;
    /**
     * Stays null when not set; only getLooper turns that null into a default.
     */
    private final Looper looper;

    /**
     * Takes a snapshot of the builder; both the builder and this object keep the same object
     * references.
     */
    private SDKConfig(Builder builder) {
        accountInfo = builder.accountInfo;
        rtcmSDKCallback = builder.rtcmSDKCallback;
        serverInfo = builder.serverInfo;
        ossConfig = builder.ossConfig;
        bdsFormat = builder.bdsFormat;
        looper = builder.looper;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public IRtcmSDKCallback getRtcmSDKCallback() {
        return rtcmSDKCallback;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public OssConfig getOssConfig() {
        return ossConfig;
    }

    public BdsFormat getBdsFormat() {
        return bdsFormat;
    }

    /**
     * The fallback is chosen on every call, so setLooper(null), or never calling it, both give
     * Looper.getMainLooper().
     */
    public Looper getLooper() {
        return looper != null ? looper : Looper.getMainLooper();
    }

    public static final class Builder {
        private AccountInfo accountInfo;
        private IRtcmSDKCallback rtcmSDKCallback;
        private ServerInfo serverInfo;
        private OssConfig ossConfig;
        private BdsFormat bdsFormat;
        private Looper looper;

        public Builder setAccountInfo(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
            return this;
        }

        public Builder setRtcmSDKCallback(IRtcmSDKCallback rtcmSDKCallback) {
            this.rtcmSDKCallback = rtcmSDKCallback;
            return this;
        }

        public Builder setServerInfo(ServerInfo serverInfo) {
            this.serverInfo = serverInfo;
            return this;
        }

        public Builder setOssConfig(OssConfig ossConfig) {
            this.ossConfig = ossConfig;
            return this;
        }

        public Builder setBdsFormat(BdsFormat bdsFormat) {
            this.bdsFormat = bdsFormat;
            return this;
        }

        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }

        /**
         * Returns a new SDKConfig for each call, without checking that an account or callback was
         * set.
         */
        public SDKConfig build() {
            return new SDKConfig(this);
        }
    }
}

/*
 * Stand-in for the Sixents correction SDK (com.sixents.sdk, not to be had here): the settings of
 * one SDK session, made with SdkConfBuilder.
 */
package com.sixents.sdk.conf;

import com.sixents.sdk.base.IDiffDataCallBack;
import com.sixents.sdk.base.IStatusCallBack;
import com.sixents.sdk.types.APIType;

public class SdkConf {
    public final APIType keyType;
    public final String key;
    public final String secret;
    public final String devID;
    public final String devType;
    public final String mountPoint;
    public final int serverPort;
    public final IDiffDataCallBack diffDataCallBack;
    public final IStatusCallBack statusCallBack;

    private SdkConf(SdkConfBuilder b) {
        keyType = b.keyType;
        key = b.key;
        secret = b.secret;
        devID = b.devID;
        devType = b.devType;
        mountPoint = b.mountPoint;
        serverPort = b.serverPort;
        diffDataCallBack = b.diffDataCallBack;
        statusCallBack = b.statusCallBack;
    }

    public static class SdkConfBuilder {
        private APIType keyType = APIType.API_TYPE_AK;
        private String key = "";
        private String secret = "";
        private String devID = "";
        private String devType = "";
        private String mountPoint = "";
        private int serverPort;
        private IDiffDataCallBack diffDataCallBack;
        private IStatusCallBack statusCallBack;

        public SdkConfBuilder keyType(APIType keyType) {
            this.keyType = keyType;
            return this;
        }

        public SdkConfBuilder key(String key) {
            this.key = key;
            return this;
        }

        public SdkConfBuilder secret(String secret) {
            this.secret = secret;
            return this;
        }

        public SdkConfBuilder devID(String devID) {
            this.devID = devID;
            return this;
        }

        public SdkConfBuilder devType(String devType) {
            this.devType = devType;
            return this;
        }

        public SdkConfBuilder mountPoint(String mountPoint) {
            this.mountPoint = mountPoint;
            return this;
        }

        public SdkConfBuilder serverPort(int serverPort) {
            this.serverPort = serverPort;
            return this;
        }

        public SdkConfBuilder diffDataCallBack(IDiffDataCallBack diffDataCallBack) {
            this.diffDataCallBack = diffDataCallBack;
            return this;
        }

        public SdkConfBuilder statusCallBack(IStatusCallBack statusCallBack) {
            this.statusCallBack = statusCallBack;
            return this;
        }

        public SdkConf build() {
            return new SdkConf(this);
        }
    }
}

package com.melvelia.sdk.configs;

/**
 * Hosts and ports of the service: the open API (account and corrections) and OSS (file upload).
 */
public final class ServerInfo {

    private final String openApiHost;
    private final int openApiPort;
    private final String ossHost;
    private final int ossPort;

    /**
     * Stored as given. Nothing checks that the hosts are non-null or that the ports lie within 0
     * to 65535.
     */
    public ServerInfo(String openApiHost, int openApiPort, String ossHost, int ossPort) {
        this.openApiHost = openApiHost;
        this.openApiPort = openApiPort;
        this.ossHost = ossHost;
        this.ossPort = ossPort;
    }

    public String getOpenApiHost() {
        return openApiHost;
    }

    public int getOpenApiPort() {
        return openApiPort;
    }

    public String getOssHost() {
        return ossHost;
    }

    public int getOssPort() {
        return ossPort;
    }
}

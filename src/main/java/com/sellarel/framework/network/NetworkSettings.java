package com.sellarel.framework.network;

/**
 * The timeouts of a plain HTTP request, in milliseconds.
 */
public class NetworkSettings {

    private final int connectTimeout;

    private final int readTimeout;

    public NetworkSettings(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static NetworkSettings getDefault() {
        return new NetworkSettings(15000, 15000);
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}

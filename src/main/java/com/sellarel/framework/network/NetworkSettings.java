/*
 * Holds how one plain HTTP request is sent, through chainable setters that each return the same
 * object. A call can read like getDefault().timeout(5000).method(PUT).body(bytes).
 */
package com.sellarel.framework.network;

/**
 * How a plain HTTP request is sent: its method, timeouts (milliseconds) and body.
 */
public class NetworkSettings {

    public static final String GET = "GET";

    public static final String PUT = "PUT";

    /**
     * Starts as GET; method stores any string without checking it.
     */
    private String method = GET;

    private int connectTimeout;

    private int readTimeout;

    /**
     * Null until body is called; the given array is stored as is, not copied.
     */
    private byte[] body;

    public NetworkSettings(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static NetworkSettings getDefault() {
        // 15 seconds for connecting and 15 for reading.
        return new NetworkSettings(15000, 15000);
    }

    public NetworkSettings method(String method) {
        this.method = method;
        return this;
    }

    /** Both timeouts. */
    public NetworkSettings timeout(int millis) {
        connectTimeout = millis;
        readTimeout = millis;
        return this;
    }

    public NetworkSettings body(byte[] body) {
        this.body = body;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public byte[] getBody() {
        return body;
    }
}

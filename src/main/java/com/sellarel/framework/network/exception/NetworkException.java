package com.sellarel.framework.network.exception;

import java.io.IOException;

/**
 * An HTTP answer that is not a success (status outside 200-299).
 */
public class NetworkException extends IOException {

    private final int statusCode;

    public NetworkException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

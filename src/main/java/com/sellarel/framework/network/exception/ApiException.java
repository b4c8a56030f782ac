package com.sellarel.framework.network.exception;

/**
 * A server answer with a non-zero errno: the code and the server's message.
 */
public class ApiException extends RuntimeException {

    private final int errorCode;
    private final String errorMessage;

    public ApiException(int errorCode, String errorMessage) {
        super(errorCode + ":" + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

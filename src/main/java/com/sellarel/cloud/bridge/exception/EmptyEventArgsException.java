package com.sellarel.cloud.bridge.exception;

/** A third-party request came without data. */
public class EmptyEventArgsException extends BridgeException {
    public EmptyEventArgsException(String message) {
        super(message);
    }
}

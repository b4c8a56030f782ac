package com.sellarel.cloud.bridge.exception;

/** The bridge was set up without a context or callback. */
public class BridgeArgumentException extends BridgeException {
    public BridgeArgumentException(String message) {
        super(message);
    }
}

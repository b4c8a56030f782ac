package com.sellarel.cloud.bridge.exception;

/** A third-party request the bridge cannot serve. */
public class BridgeException extends Exception {
    public BridgeException(String message) {
        super(message);
    }
}

package com.sellarel.widget.bridge;

/** Handles a message the page sends through the JS bridge; callback carries the answer back. */
public interface BridgeHandler {

    void handle(String data, BridgeCallback callback);
}

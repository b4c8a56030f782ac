package com.sellarel.widget.bridge;

/**
 * Takes the page's messages that name no registered handler: they are answered with no data, so
 * the page's callback still runs.
 */
public class DefaultBridgeHandler implements BridgeHandler {

    @Override
    public void handle(String data, BridgeCallback callback) {
        if (callback != null) {
            callback.onCallback(null);
        }
    }
}

package com.sellarel.cloud.bridge;

import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.bridge.event.BridgeStateEvent;
import com.sellarel.cloud.bridge.model.BridgeData;

/** What the bridge reports to the screen that serves a third-party request. */
public interface BridgeCallback {
    /** The request was authorized; data holds the partner's account as the server knows it. */
    void onBridgeData(BridgeData data);

    /** A measured value to hand back. */
    void onStateEvent(BridgeStateEvent stateEvent);

    /** The request ended (failed or was cancelled). */
    void onResultEvent(BridgeResultEvent resultEvent);
}

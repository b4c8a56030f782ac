package com.sellarel.widget.bridge;

/** Receives the answer of the other side of the JS bridge (page or app). */
public interface BridgeCallback {

    void onCallback(String data);
}

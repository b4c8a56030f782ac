/*
 * The contract of the bridge behind BridgeManager: init takes the context and the BridgeCallback
 * that results go to, and may throw BridgeArgumentException; the notify methods pass on partner
 * data, a measured value or a final outcome.
 */
package com.sellarel.cloud.bridge;

import android.content.Context;

import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.bridge.event.BridgeStateEvent;
import com.sellarel.cloud.bridge.exception.BridgeArgumentException;
import com.sellarel.cloud.bridge.model.BridgeData;

/** The bridge behind {@link BridgeManager}. */
public interface BridgeService {
    void init(Context context, BridgeCallback callback) throws BridgeArgumentException;

    void authorize(BridgeData data);

    void notifyData(BridgeData data);

    void notifyState(BridgeStateEvent state);

    void notifyResult(BridgeResultEvent result);

    void release();
}

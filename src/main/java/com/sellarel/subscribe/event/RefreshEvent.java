package com.sellarel.subscribe.event;

import com.sellarel.subscribe.model.Message2;

/**
 * Asks the message lists to reload, or to refetch only the message given as payload.
 */
public class RefreshEvent {
    private boolean reloadData;
    private Message2 payload;

    public boolean isReloadData() {
        return reloadData;
    }

    public RefreshEvent setReloadData(boolean reloadData) {
        this.reloadData = reloadData;
        return this;
    }

    public Message2 getPayload() {
        return payload;
    }

    public RefreshEvent setPayload(Message2 payload) {
        this.payload = payload;
        return this;
    }
}

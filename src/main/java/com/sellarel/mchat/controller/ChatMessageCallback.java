/*
 * Receives a list of chat messages once they are loaded.
 */
package com.sellarel.mchat.controller;

import com.sellarel.mcloud.data.bean.dbtable.MMessage;

import java.util.List;

public interface ChatMessageCallback {
    void onMessagesLoaded(List<MMessage> messages);
}

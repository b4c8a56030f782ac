package com.sellarel.media.broad;

import com.sellarel.media.service.ServiceManager;

/**
 * The screen that plays sound now: CompletedReceiver passes the player's broadcasts to its
 * listeners.
 */
public class MediaBroadcastHolder {
    public static ServiceManager serviceManager;
    public static CompletionListener completionListener;
    public static ErrorListener errorListener;
    public static StateChangeListener stateChangeListener;
}

package com.sellarel.media.listener;

/**
 * Told by ServiceManager when the playback service has connected. Screens that only hold a
 * ServiceManager for alarms have nothing to do then.
 */
public interface MediaPlaybackListener {

    default void onServiceConnectComplete() {
    }
}

package com.sellarel.media.broad;

/** The player changed state, e.g. a track was prepared (broadcast preparedAction). */
public interface StateChangeListener {
    void onStateChanged();
}

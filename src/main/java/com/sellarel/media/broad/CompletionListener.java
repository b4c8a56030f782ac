package com.sellarel.media.broad;

/** The player finished a track (broadcast completeAction). */
public interface CompletionListener {
    void onComplete();
}

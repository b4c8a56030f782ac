package com.sellarel.media.broad;

/** The player failed (broadcast errorAction). */
public interface ErrorListener {
    void onError();
}

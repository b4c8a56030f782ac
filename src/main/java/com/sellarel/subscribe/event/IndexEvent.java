package com.sellarel.subscribe.event;

/**
 * Carries the id of a record to open (from a web page or an ECG reply).
 */
public class IndexEvent {
    private final int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}

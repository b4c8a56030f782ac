package com.sellarel.subscribe.event;

/**
 * Carries the number of coupons in the used (history) or the unused list.
 */
public class ListSizeEvent {
    private final boolean history;
    private final int count;

    public ListSizeEvent(boolean history, int count) {
        this.history = history;
        this.count = count;
    }

    public boolean isHistory() {
        return history;
    }

    public int getCount() {
        return count;
    }
}

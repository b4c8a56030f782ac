package com.sellarel.mcloud.util;

/**
 * Runs an action asked for by a tap, unless the same action was asked for a moment ago (a double
 * tap that would save a measurement twice).
 */
public final class ActionDispatcher {

    /**
     * What the tap does.
     */
    public interface ActionCallback {
        void onAction();
    }

    private ActionDispatcher() {
    }

    public static void dispatch(String action, ActionCallback callback) {
        if (!ClickDebouncer.isRapidClick(action.hashCode())) {
            callback.onAction();
        }
    }
}

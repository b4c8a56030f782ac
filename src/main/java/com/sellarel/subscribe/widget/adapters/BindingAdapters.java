package com.sellarel.subscribe.widget.adapters;

import com.sellarel.subscribe.widget.SendMenuBar2;

/**
 * Binding adapter of the consult thread: whether the reply bar may send.
 */
public class BindingAdapters {

    public static void setSendEnabled(SendMenuBar2 view, boolean enabled) {
        view.setSendEnabled(enabled);
    }
}

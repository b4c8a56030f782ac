package com.sellarel.widget;

import java.io.Serializable;

/**
 * A page to open: its title (key) and its address (value).
 */
public interface Menu extends Serializable {
    String getKey();

    String getValue();
}

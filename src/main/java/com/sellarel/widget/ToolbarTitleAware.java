package com.sellarel.widget;

import android.widget.TextView;

/** A fragment that writes its own title into its activity's toolbar. */
public interface ToolbarTitleAware {

    void setTitle(TextView titleView);
}

package com.sellarel.cloud.base.other;

import android.app.NotificationManager;
import android.content.Context;

import com.sellarel.CloudApplication;

/**
 * The unread notifications: screens showing them are told to fetch them again, and the shown
 * notifications go once they are read.
 */
public final class UnreadMessageCenter {

    public static final String PROPERTY_REFRESH_NOTIFY = "property_refresh_notify";

    private UnreadMessageCenter() {
    }

    /**
     * Tells the screens listing notifications to fetch the unread ones.
     */
    public static void requestUnReadNotification() {
        PropertyCenter.getInstance().firePropertyChange(PROPERTY_REFRESH_NOTIFY, null, null);
    }

    /**
     * Takes the app's notifications off the status bar.
     */
    public static void removeAllNotification() {
        NotificationManager manager = (NotificationManager) CloudApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Forgets the signed-out account's notifications.
     */
    public static void recyle() {
        removeAllNotification();
    }
}

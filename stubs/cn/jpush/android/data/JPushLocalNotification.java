/*
 * Stand-in for JPush (cn.jiguang jpush SDK, not served by any registry as used here). No push
 * server is reached: a notification the app asks JPush to post on this device.
 */
package cn.jpush.android.data;

import java.io.Serializable;

public class JPushLocalNotification implements Serializable {
    private long notificationId;
    private String title;
    private String content;
    private String extras;
    private long broadcastTime;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtras() {
        return extras;
    }

    /** JSON text handed back under JPushInterface.EXTRA_EXTRA when the notification is opened. */
    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    /** When to post it (ms since the epoch); a time already passed posts at once. */
    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }
}

package com.sellarel.mcloud.defender;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import cn.jpush.android.api.JPushInterface;

/**
 * A push as JPush delivers it: the notification's id, title and text, and the extras (a JSON
 * object: type, pushid, open_url, serviceid, targetid, message...).
 */
public class CloudPush implements Serializable {

    /** The key of a push's bundle in an intent. */
    public static final String tag = "cloud_push";

    private transient Bundle bundle;
    private long notificationId;
    private String title;
    private String content;
    private String extras;

    public CloudPush(Bundle bundle) {
        parse(bundle);
    }

    public void parse(Bundle bundle) {
        this.bundle = bundle;
        if (bundle == null) {
            return;
        }
        notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        content = bundle.getString(JPushInterface.EXTRA_ALERT);
        extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The notification's text.
     */
    public String getContent() {
        return content;
    }

    /**
     * The extras as JSON text.
     */
    public String getExtras() {
        return extras;
    }

    /**
     * The extras; an empty object when there are none.
     */
    public JSONObject getExtraObject() {
        if (extras != null) {
            try {
                return new JSONObject(extras);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    public String getType() {
        return getExtraObject().optString("type", null);
    }

    public String getPushId() {
        return getExtraObject().optString("pushid", null);
    }

    public String getOpenUrl() {
        return getExtraObject().optString("open_url", null);
    }

    public long getServiceId() {
        return getExtraObject().optLong("serviceid");
    }

    public long getTargetId() {
        return getExtraObject().optLong("targetid");
    }

    public String getMessage() {
        return getExtraObject().optString("message", null);
    }
}

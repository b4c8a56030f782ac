/*
 * Observable, serializable tip for a service, with read-only text fields and flags. There are no
 * setters, so values arrive by deserialization. The text getters turn escaped line breaks into
 * real ones, and getFormattedTitle builds styled HTML.
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.Serializable;

public class ServiceTip extends BaseObservable implements Serializable {

    //服务类型
    public static final String[] SERVICE_TYPES = {"vip", "face_consult"};

    private String title;
    private String name;
    private String subtitle;
    private String description;
    /**
     * Defaults to true when no value is set.
     */
    private boolean enabled = true;
    private String summary;
    private boolean recommended;
    private String content;
    private String badge;

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDescription() {
        // Null becomes "", and the two-character sequence backslash-n becomes a real newline.
        if (description == null) {
            return "";
        }
        return description.replace("\\n", "\n");
    }

    public String getSummary() {
        return summary;
    }

    public boolean isRecommended() {
        return recommended;
    }

    /**
     * Uses name when title is null or empty. The chosen text is bold and colored, followed by the
     * subtitle unstyled, or by nothing when subtitle is null.
     */
    public Spanned getFormattedTitle() {
        String html = "<b><font color='#e66f42'>" + (TextUtils.isEmpty(title) ? name : title) + "</font></b>"
                + (subtitle == null ? "" : subtitle);
        return Html.fromHtml(html);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same escape handling as getDescription.
     */
    public String getContent() {
        if (content == null) {
            return "";
        }
        return content.replace("\\n", "\n");
    }

    public String getBadge() {
        return badge;
    }
}

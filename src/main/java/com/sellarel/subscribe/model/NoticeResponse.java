/*
 * Gson response wrapper holding the list under "notices". It is null when the key is absent.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NoticeResponse implements Serializable {

    @SerializedName("notices")
    private List<Notice> notices;

    public List<Notice> getNotices() {
        return notices;
    }
}

/*
 * Holds one recommended-reading entry (image link, title, note and target link) and builds it from
 * a JSON object. The static parse method fills an instance the caller supplies and returns that
 * same instance. It copies only keys that are present and non-null, so an absent key leaves the
 * existing value in place.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.data.bean.BasePagingContent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情中推荐阅读的item项
 *
 */
public class CommonResultDetailRecoReadingItem extends BasePagingContent implements Serializable {


    private String imgUrl;
    private String title;
    private String note;
    private String url;

    /**
     * The JSON key "imageurl" feeds imgUrl; the other three keys match their field names. If a
     * read throws, the stack trace is printed and the fields set so far are kept.
     */
    public static CommonResultDetailRecoReadingItem parse(JSONObject object, CommonResultDetailRecoReadingItem item) {
        try {
            if (object.has("url") && !object.isNull("url")) {
                item.setUrl(object.getString("url"));
            }
            if (object.has("title") && !object.isNull("title")) {
                item.setTitle(object.getString("title"));
            }
            if (object.has("note") && !object.isNull("note")) {
                item.setNote(object.getString("note"));
            }
            if (object.has("imageurl") && !object.isNull("imageurl")) {
                item.setImgUrl(object.getString("imageurl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the inherited state flag becomes 2 even when a read threw
        // part-way through.
        item.setStateFlag(2);
        return item;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.sellarel.mcloud.data.bean.dbtable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended reading: a category (typename, more_url) whose entries (image, title, note, url)
 * are kept as the JSON array "more"; the JSON keys are the column names.
 */
@DatabaseTable(tableName = "Recommendation")
public class Recommendation extends BaseIdDatabaseObject {

    @DatabaseField
    private String typename;
    @DatabaseField
    private String more_url;
    @DatabaseField
    private String more;
    @DatabaseField
    private String image;
    @DatabaseField
    private String title;
    @DatabaseField
    private String note;
    @DatabaseField
    private String url;

    public String getTypename() {
        return typename;
    }

    public String getMore_url() {
        return more_url;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The entries of the category; empty when "more" is blank.
     */
    public List<Recommendation> parseMore() {
        List<Recommendation> list = more == null || more.trim().isEmpty() ? null
                : new Gson().<List<Recommendation>>fromJson(more, new TypeToken<List<Recommendation>>() {
                }.getType());
        return list == null ? new ArrayList<Recommendation>() : list;
    }
}

package com.sellarel.profile.base;

import com.sellarel.framework.network.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of a profile form: its key, the name shown, its value and its constraint (the
 * validator, e.g. "num" or "num:0-300"). Numbers are typed in (view type 4097, or 4098 with a
 * range), free text and choices are kept in their own item kinds.
 */
public class ProfileItem implements Serializable {

    public static final int TYPE_NUMBER = 4097;
    public static final int TYPE_RANGE = 4098;
    public static final int TYPE_TEXT = 4099;
    public static final int TYPE_CHOICE = 4100;
    public static final int TYPE_VALUE = 4101;
    public static final int TYPE_HEADER = 4102;

    protected String key;

    protected String name;

    protected String value;

    protected String constraint;

    protected int viewType;

    public ProfileItem() {
    }

    protected ProfileItem(JSONObject json, int viewType) {
        this.key = json.optString("profileid", null);
        this.name = json.has("title") && !json.isNull("title") ? json.optString("title") : json.optString("name", null);
        this.value = json.isNull("value") ? null : json.optString("value", null);
        this.constraint = json.optString("validator", "");
        this.viewType = viewType;
    }

    /**
     * The items of a form from the "items" of the answer; none when there are none.
     */
    public static List<ProfileItem> parse(JsonResponse response) {
        List<ProfileItem> items = new ArrayList<>();
        JSONObject data = response == null ? null : response.getJson();
        JSONArray array = data == null ? null : data.optJSONArray("items");
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            String validator = json.optString("validator", "");
            if (validator.equals("num")) {
                items.add(new ProfileItem(json, TYPE_NUMBER));
            } else if (validator.startsWith("num:")) {
                items.add(new ProfileItem(json, TYPE_RANGE));
            } else if (validator.equals("text")) {
                items.add(new ProfileTextItem(json));
            } else if (validator.startsWith("enum:") || validator.startsWith("mubox:")) {
                items.add(new ProfileChoiceItem(json));
            } else {
                items.add(new ProfileItem(json, TYPE_VALUE));
            }
        }
        return items;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getConstraint() {
        return constraint;
    }

    public int getViewType() {
        return viewType;
    }
}

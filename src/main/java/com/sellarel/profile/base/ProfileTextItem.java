package com.sellarel.profile.base;

import org.json.JSONObject;

/**
 * A free-text item of a profile form; it may stay empty.
 */
public class ProfileTextItem extends ProfileItem {

    public ProfileTextItem(JSONObject json) {
        super(json, TYPE_TEXT);
    }
}

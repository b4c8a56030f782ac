package com.sellarel.profile.base;

import org.json.JSONObject;

/**
 * An item of a profile form answered by picking among its options (the validator
 * "enum:a,b,c"); it may stay unanswered.
 */
public class ProfileChoiceItem extends ProfileItem {

    public ProfileChoiceItem(JSONObject json) {
        super(json, TYPE_CHOICE);
    }

    public String[] getOptions() {
        int colon = constraint.indexOf(':');
        return colon < 0 ? new String[0] : constraint.substring(colon + 1).split(",");
    }
}

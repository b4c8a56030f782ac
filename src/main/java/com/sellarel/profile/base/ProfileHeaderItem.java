package com.sellarel.profile.base;

/**
 * A row without a value, shown after the items when the form is a step of a flow.
 */
public class ProfileHeaderItem extends ProfileItem {

    public ProfileHeaderItem() {
        viewType = TYPE_HEADER;
    }
}

package com.sellarel.profile.model;

import com.sellarel.profile.base.ProfileItem;

import java.io.Serializable;
import java.util.List;

/**
 * One profile form: the account it belongs to, its scheme (the kind of form, e.g. "_manage" for
 * the management plan, "_dynamic" for the disease questions), the title shown, where it was
 * opened from and the task it belongs to, and its items once loaded. ProfileController posts it
 * on the EventBus when the items have been loaded.
 */
public class ProfileModel implements Serializable {

    private String accountId;

    private String scheme;

    private String title;

    private String jumpFrom;

    private int taskId;

    private boolean nextStep;

    private int maxCount;

    private boolean readOnly;

    private String source;

    public List<ProfileItem> items;

    public ProfileModel(String accountId, String scheme) {
        this.accountId = accountId;
        this.scheme = scheme;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJumpFrom() {
        return jumpFrom;
    }

    public int getTaskId() {
        return taskId;
    }

    public boolean isNextStep() {
        return nextStep;
    }

    public List<ProfileItem> getItems() {
        return items;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setHeight(int height) {
        this.maxCount = height;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setEditable(boolean editable) {
        this.readOnly = !editable;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCategory(String category) {
        this.source = category;
    }
}

package com.sellarel.cloud.home.bean;

import java.io.Serializable;

/**
 * A service advertisement of the home page: its picture, and what tapping it opens (an action
 * with its service type, or a link).
 */
public class ListItem implements Serializable {

    private int id;
    private int type;
    private String action;
    private String image;
    private String link;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    /**
     * The address of the picture.
     */
    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}

package com.sellarel.subscribe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sellarel.widget.Menu;

/**
 * The status menu area of a service page; StatusMenuBuilder describes a page to open from it.
 */
public class StatusMenu extends FrameLayout {

    public StatusMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A page given by its title (with a subtitle and its text size) and address.
     */
    public static class StatusMenuBuilder implements Menu {
        private String title;
        private String subtitle;
        private int size;
        private String url;

        public StatusMenuBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public StatusMenuBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public StatusMenuBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public StatusMenuBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        public String getKey() {
            return title;
        }

        @Override
        public String getValue() {
            return url;
        }
    }
}

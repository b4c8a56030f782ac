package com.sellarel.cloud.login.guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A guide overlay over a screen, shown a given number of times; how often it has been shown is
 * kept in the preferences.
 */
public class GuidePage {

    private static final String PREFERENCE_NAME = "guide_pages";

    private final String name;
    private final int times;
    private int imageRes;
    private int shownCount;

    public GuidePage(String name, int times) {
        this.name = name;
        this.times = times;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads how often the page has been shown.
     */
    public void loadState(Context context) {
        shownCount = preferences(context).getInt(name, 0);
    }

    public boolean needShow() {
        return shownCount < times;
    }

    /**
     * Counts one more showing.
     */
    public void saveShown(Context context) {
        shownCount++;
        preferences(context).edit().putInt(name, shownCount).apply();
    }
}

package com.sellarel.cloud;

import android.app.Application;

/**
 * The app's Application: holds the running instance.
 */
public class BaseApplication extends Application {

    protected static BaseApplication sInstance;

    public static BaseApplication getBaseInstance() {
        return sInstance;
    }
}

/*
 * Registers the crash handler singleton with this application before running the framework's own
 * startup.
 */
package com.sellarel.mcloudlib;

import android.app.Application;

public class MlibApp extends Application {
    @Override
    public void onCreate() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
        super.onCreate();
    }
}

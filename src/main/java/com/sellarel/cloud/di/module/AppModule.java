/*
 * Holds the application it is given and hands that same object out, for the AppComponent built in
 * BaseDIActivity.getComponent.
 */
package com.sellarel.cloud.di.module;

import com.sellarel.cloud.BaseApplication;

/**
 * Provides the application.
 */
public class AppModule {

    private final BaseApplication application;

    public AppModule(BaseApplication application) {
        this.application = application;
    }

    public BaseApplication baseApplication() {
        return application;
    }
}

package com.sellarel.cloud.di.component;

/**
 * The application-wide bindings that the screens' components depend on.
 */
public interface AppComponent {
}

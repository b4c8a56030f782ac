/*
 * A static helper that cannot be instantiated and sets a BaseDIActivity's presenter field from a
 * provider.
 */
package com.sellarel.cloud.di;

import com.sellarel.framework.presenter.Presenter;

import javax.inject.Provider;

/**
 * Gives a {@link BaseDIActivity} its presenter.
 */
public final class BaseDIActivity_MembersInjector {

    private BaseDIActivity_MembersInjector() {
    }

    public static <P extends Presenter> void injectPresenter(BaseDIActivity<P> instance, Provider<? extends P> presenterProvider) {
        // Each call takes one presenter from the provider, and attaching the screen is left to
        // initPresenter.
        instance.presenter = presenterProvider.get();
    }
}

/*
 * Injects KarteActivity by delegating to BaseDIActivity's injector, which sets the presenter from
 * presenterProvider.
 */
package com.sellarel.cloud.karte.ui;

import com.sellarel.cloud.karte.presenter.KartePresenter;

public final class KarteActivity_MembersInjector implements dagger.MembersInjector<KarteActivity> {
    /**
     * Fixed to true in the static block, so the constructor's null check never throws.
     */
    private static final boolean assertionsOff;

    private final javax.inject.Provider<KartePresenter> presenterProvider;

    static {
        assertionsOff = true;
    }

    public KarteActivity_MembersInjector(
            javax.inject.Provider<KartePresenter> presenterProvider) {
        if (!assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static dagger.MembersInjector<KarteActivity> create(
            javax.inject.Provider<KartePresenter> presenterProvider) {
        return new KarteActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(KarteActivity instance) {
        // Unlike the constructor check, this null check always applies and fails with
        // NullPointerException.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        com.sellarel.cloud.di.BaseDIActivity_MembersInjector.injectPresenter(instance, presenterProvider);
    }

}

/*
 * Supplies KartePresenter instances for injection. get delegates to createPresenter, which builds
 * a presenter from the FrameworkService provider and runs the members injector on it.
 */
package com.sellarel.cloud.karte.presenter;

import dagger.internal.MembersInjectors;
import com.sellarel.framework.network.service.FrameworkService;

public final class KartePresenter_Factory implements dagger.internal.Factory<KartePresenter> {
  /**
   * Set to true in the static block, so the null checks in the constructor never throw and null
   * arguments are stored as given.
   */
  private static final boolean assertionsOff;

  private final dagger.MembersInjector<KartePresenter> membersInjector;

  private final javax.inject.Provider<FrameworkService> provider;

  static {
    assertionsOff = true;
  }

  @Override
  public KartePresenter get() {
    return createPresenter();
  }

  public KartePresenter_Factory(
      dagger.MembersInjector<KartePresenter> membersInjector,
      javax.inject.Provider<FrameworkService> provider) {
    if (!assertionsOff && membersInjector == null) {
      throw new AssertionError();
    }
    this.membersInjector = membersInjector;
    if (!assertionsOff && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  /**
   * Each call builds a new presenter from the provider's repository at that moment, then passes it
   * with membersInjector to MembersInjectors.injectMembers.
   */
  public KartePresenter createPresenter() {
    return MembersInjectors.injectMembers(
        membersInjector, new KartePresenter(provider.get()));
  }

  /**
   * Wraps the two arguments in a new factory. Nothing is cached, so each get call yields a new
   * presenter.
   */
  public static dagger.internal.Factory<KartePresenter> create(
      dagger.MembersInjector<KartePresenter> membersInjector,
      javax.inject.Provider<FrameworkService> provider) {
    return new KartePresenter_Factory(membersInjector, provider);
  }
}

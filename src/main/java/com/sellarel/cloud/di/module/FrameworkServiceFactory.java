/*
 * Supplies a FrameworkService by calling KarteModule.frameworkService() on every get() without
 * caching, throwing NullPointerException with the shown message if that returns null; the Karte
 * component uses it as the presenter's service source.
 */
package com.sellarel.cloud.di.module;

import com.sellarel.framework.network.service.FrameworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FrameworkServiceFactory implements Factory<FrameworkService> {
  private final KarteModule module;
  
  public FrameworkServiceFactory(KarteModule module) {
    assert module != null;
    this.module = module;
  }
  
  @Override
  public FrameworkService get() {
    return Preconditions.checkNotNull(
        module.frameworkService(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<FrameworkService> create(KarteModule module) {
    return new FrameworkServiceFactory(module);
  }
}

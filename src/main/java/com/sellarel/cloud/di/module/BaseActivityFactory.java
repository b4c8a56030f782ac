/*
 * Supplies BaseActivity instances by calling KarteModule.baseActivity() on each get(), rejecting a
 * null result with NullPointerException and the shown message; create() is the static entry point
 * the component wiring uses.
 */
package com.sellarel.cloud.di.module;

import com.sellarel.mcloud.BaseActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseActivityFactory implements Factory<BaseActivity> {
  private final KarteModule module;
  
  public BaseActivityFactory(KarteModule module) {
    assert module != null;
    this.module = module;
  }
  
  @Override
  public BaseActivity get() {
    return Preconditions.checkNotNull(
        module.baseActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<BaseActivity> create(KarteModule module) {
    return new BaseActivityFactory(module);
  }
}

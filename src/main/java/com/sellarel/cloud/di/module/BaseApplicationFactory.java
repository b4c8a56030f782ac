/*
 * Supplies the BaseApplication by calling AppModule.baseApplication() on every get() and throwing
 * NullPointerException with the shown message if it returns null; the constructor's assert runs
 * only when JVM assertions are enabled.
 */
package com.sellarel.cloud.di.module;

import com.sellarel.cloud.BaseApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseApplicationFactory implements Factory<BaseApplication> {
  private final AppModule module;
  
  public BaseApplicationFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }
  
  @Override
  public BaseApplication get() {
    return Preconditions.checkNotNull(
        module.baseApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<BaseApplication> create(AppModule module) {
    return new BaseApplicationFactory(module);
  }
}

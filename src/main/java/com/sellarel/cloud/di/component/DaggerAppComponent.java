/*
 * Builds the application-level object graph. A caller gets a builder, must supply an AppModule,
 * and calls build() to create the component. Its initialize step wires one cached BaseApplication
 * provider from that module. The builder's check runs before the private constructor, so the
 * component never starts without a module.
 */
package com.sellarel.cloud.di.component;

import com.sellarel.cloud.BaseApplication;
import com.sellarel.cloud.di.module.AppModule;
import com.sellarel.cloud.di.module.BaseApplicationFactory;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Being true, it makes the constructor's null test short-circuit, so that AssertionError is
   * never thrown.
   */
  private static final boolean assertionsDisabled = true;
  private Provider<BaseApplication> baseApplicationProvider;
  
  private DaggerAppComponent(AppComponentBuilder builder) {
    if (!assertionsDisabled && builder == null) {
      throw new AssertionError();
    }
    initialize(builder);
  }
  
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }
  
  private void initialize(final AppComponentBuilder builder) {
  
    // DoubleCheck makes the first get() call AppModule.baseApplication() through the factory, and
    // later calls reuse that instance.
    this.baseApplicationProvider = dagger.internal.DoubleCheck.provider(BaseApplicationFactory.create(builder.appModule));
  }
  
  public static final class AppComponentBuilder {
    private AppModule appModule;
    
    private AppComponentBuilder() {}
    
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }
    
    public AppComponentBuilder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}

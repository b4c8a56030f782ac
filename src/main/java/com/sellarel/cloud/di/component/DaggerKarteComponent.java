/*
 * Wires a KarteActivity's injected members. The builder must receive both a KarteModule and an
 * AppComponent, and build() then runs initialize. Initialize chains module-backed factories into a
 * presenter factory, and that factory into a members injector. Afterwards inject(activity) is the
 * only entry point and delegates to that injector, so every provider must be set in initialize
 * before any injection.
 */
package com.sellarel.cloud.di.component;

import com.sellarel.cloud.di.module.BaseActivityFactory;
import com.sellarel.cloud.di.module.FrameworkServiceFactory;
import com.sellarel.cloud.di.module.KarteModule;
import com.sellarel.cloud.karte.presenter.KartePresenter;
import com.sellarel.cloud.karte.presenter.KartePresenter_Factory;
import com.sellarel.cloud.karte.ui.KarteActivity;
import com.sellarel.cloud.karte.ui.KarteActivity_MembersInjector;
import com.sellarel.framework.network.service.FrameworkService;
import com.sellarel.mcloud.BaseActivity;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerKarteComponent implements KarteComponent {
  private static final boolean assertionsDisabled = true;
  private Provider<BaseActivity> activityProvider;
  private Provider<FrameworkService> frameworkProvider;
  private Provider<KartePresenter> presenterProvider;
  private MembersInjector<KarteActivity> activityInjector;
  
  private DaggerKarteComponent(KarteComponentBuilder builder) {
    if (!assertionsDisabled && builder == null) {
      throw new AssertionError();
    }
    initialize(builder);
  }
  
  public static KarteComponentBuilder builder() {
    return new KarteComponentBuilder();
  }
  
  private void initialize(final KarteComponentBuilder builder) {
  
    // Wrapped in DoubleCheck, so the module's baseActivity() result is created once and cached for
    // this component.
    this.activityProvider = dagger.internal.DoubleCheck.provider(BaseActivityFactory.create(builder.karteModule));
  
    // Not wrapped, so every get() calls karteModule.frameworkService() again.
    this.frameworkProvider = FrameworkServiceFactory.create(builder.karteModule);
  
    // The no-op members injector means the presenter gets no field injection and receives its
    // FrameworkService only through this provider. Like frameworkProvider, it is not cached here.
    this.presenterProvider =
        KartePresenter_Factory.create(MembersInjectors.noOp(), frameworkProvider);
  
    this.activityInjector = KarteActivity_MembersInjector.create(presenterProvider);
  }
  
  @Override
  public void inject(KarteActivity activity) {
    // Fills the activity's injected members from presenterProvider, which is set once in
    // initialize.
    activityInjector.injectMembers(activity);
  }
  
  public static final class KarteComponentBuilder {
    private KarteModule karteModule;
    private AppComponent appComponent;
    
    private KarteComponentBuilder() {}
    
    /**
     * Both setters must have been called first. Each check throws IllegalStateException naming the
     * missing type, and the setters themselves reject null with NullPointerException.
     */
    public KarteComponent build() {
      if (karteModule == null) {
        throw new IllegalStateException(KarteModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerKarteComponent(this);
    }
    
    public KarteComponentBuilder karteModule(KarteModule karteModule) {
      this.karteModule = Preconditions.checkNotNull(karteModule);
      return this;
    }
    
    public KarteComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}

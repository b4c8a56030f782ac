package com.sellarel.cloud.di;

import com.sellarel.cloud.BaseApplication;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.di.component.DaggerAppComponent;
import com.sellarel.cloud.di.component.DaggerKarteComponent;
import com.sellarel.cloud.di.component.KarteComponent;
import com.sellarel.cloud.di.module.AppModule;
import com.sellarel.cloud.di.module.KarteModule;
import com.sellarel.framework.presenter.BaseView;
import com.sellarel.framework.presenter.Presenter;

/**
 * A screen whose presenter is injected: the screen injects itself through its component, then
 * attaches itself to the presenter, which it detaches when it ends.
 *
 * @param <P> the screen's presenter
 */
public class BaseDIActivity<P extends Presenter> extends BasePermissionActivity {

    protected P presenter;

    public KarteComponent getComponent() {
        return DaggerKarteComponent.builder()
                .karteModule(new KarteModule(this))
                .appComponent(DaggerAppComponent.builder().appModule(new AppModule((BaseApplication) getApplication())).build())
                .build();
    }

    @SuppressWarnings("unchecked")
    protected void initPresenter() {
        presenter.attachView((BaseView) this);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}

/*
 * Loads records and record modules for a category and hands the results back to the attached view.
 * Each load subscribes through CloudSubscriber with a progress dialog and registers the
 * subscription through addSubscription. In onNext it casts the result to the expected list and
 * calls the view with the same type that was requested.
 */
package com.sellarel.cloud.karte.presenter;

import android.content.Context;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.api.KarteApi;
import com.sellarel.cloud.karte.presenter.contract.KarteContract;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.framework.network.service.FrameworkService;
import com.sellarel.framework.presenter.SubscriptionPresenter;
import com.sellarel.framework.task.progress.CustomDialogProgress;

import java.util.List;

/**
 * 病历相关方法Presenter
 */
public class KartePresenter extends SubscriptionPresenter<KarteContract.KarteView> implements KarteContract.KarteActions {

    public FrameworkService repository;

    public KartePresenter(FrameworkService repository) {
        this.repository = repository;
    }

    /**
     * 加载病历
     */
    public void loadKartes(Context context, int type) {

        // The access token is read from the repository at call time. The activity passes type 0 to
        // load all records.
        addSubscription(KarteApi.getKartes(repository.accessToken, type).subscribe(new CloudSubscriber(context, new CustomDialogProgress(context)) {


            @Override
            public void onNext(Object taskResult) {

                // type is the captured method argument, so the view learns which filter this list
                // belongs to.
                showKartes((List<Karte>) taskResult);
            }

            public void showKartes(List<Karte> kartes) {
                KartePresenter.this.currentView.showKartes(type, kartes);
            }
        }));
    }

    /**
     * 加载module
     */
    public void loadModules(Context context, int type) {

        // Unlike loadKartes, no access token is passed here.
        addSubscription(KarteApi.getKarteModules(type, true).subscribe(new CloudSubscriber(context, new CustomDialogProgress(context)) {


            @Override
            public void onNext(Object taskResult) {

                showModules((List<KarteModule>) taskResult);
            }

            public void showModules(List<KarteModule> modules) {
                KartePresenter.this.currentView.showModules(type, modules);
            }
        }));
    }
}

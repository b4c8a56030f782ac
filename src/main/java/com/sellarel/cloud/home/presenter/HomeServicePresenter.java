/*
 * Presenter for a home service page. It exposes Retrofit calls for service messages, read status,
 * ads and ad uploads. It also decides whether to show a service's popup ad by checking it against
 * an ad list cached for the current account. loadAd shows the ad when reading the cache throws a
 * NullPointerException, when the list has no entry for this service, or when the cached image URL
 * differs from the current one; in each case the cache is rewritten. The view is held weakly, and
 * dispatchAd routes a popup to it by type.
 */
package com.sellarel.cloud.home.presenter;

import com.google.gson.Gson;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.api.ServiceApi;
import com.sellarel.cloud.home.bean.HomeMessageList;
import com.sellarel.cloud.home.bean.ListItem;
import com.sellarel.cloud.home.bean.ServiceAdResponse;
import com.sellarel.cloud.home.contract.HomeContract;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.presenter.BaseView;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.mcloud.cache.CacheDataStore;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.subscribe.model.ServiceInfo;

import rx.Observable;
import rx.Subscription;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeServicePresenter implements HomeContract.Presenter {
    /**
     * One static API instance shared by every presenter and created on first use.
     */
    private static ServiceApi homeService;
    /**
     * Held weakly so that the presenter does not keep a detached view alive.
     */
    private WeakReference<HomeContract.View2> viewRef;

    @Override
    public void attachView(BaseView baseView) {
        // The view passed in must implement HomeContract.View2, or the cast throws.
        setView((HomeContract.View2) baseView);
    }

    private synchronized static ServiceApi getService() {
        if (homeService == null) homeService = RetrofitManager.createApi(ServiceApi.class);
        return homeService;
    }

    /**
     * Each request goes through the host transformer and then the scheduler transformer.
     */
    public Observable<HomeMessageList> fetchModule(String serviceId) {
        return getService().getServiceMessages(serviceId)
                .compose(RetrofitManager.hostTransformer())
                .compose(SchedulerTransformer.schedulerTransformer());
    }

    public Observable<TaskResult> submitTask(String serviceId, Integer userId) {
        return getService().updateReadStatus(serviceId, userId)
                .compose(RetrofitManager.hostTransformer())
                .compose(SchedulerTransformer.schedulerTransformer());
    }

    public Observable<List<ListItem>> fetchItems(String serviceId) {
        return getService().getServiceAds(serviceId)
                .compose(RetrofitManager.hostTransformer())
                .compose(SchedulerTransformer.schedulerTransformer());
    }

    public Observable<TaskResult> submitTaskByType(String serviceId, int userPdfId) {
        return getService().uploadAdInfo(serviceId, userPdfId)
                .compose(RetrofitManager.hostTransformer())
                .compose(SchedulerTransformer.schedulerTransformer());
    }

    public void setView(HomeContract.View2 view2) {
        // Replaces any view set earlier.
        this.viewRef = new WeakReference<HomeContract.View2>(view2);
    }

    @Override
    public void detachView() {
        // After detach, notifyAd skips the view because viewRef is null.
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public Subscription loadAd(final ServiceInfo serviceInfo) {
        final ServiceInfo.PopupAd responseAd = serviceInfo.getPopAdInfo();
        // Returns null without subscribing when the service has no popup ad, so callers must
        // accept a null Subscription.
        if (responseAd == null) return null;
        // The cached ad list is keyed by the current account's id and the type
        // "common_service_ad".
        Observable<CacheData> observable =
                CacheDataStore.load(AccountProxy.getInstance().getCurrentAccount().getId(), "common_service_ad");
        return observable
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .map(cacheData -> new Gson().fromJson(cacheData.getString(), ServiceAdResponse.class))
                .doOnError((rx.functions.Action1<Throwable>) throwable -> {
                    // On a NullPointerException, a new list holding only this service's ad is
                    // cached. The outer error handler then shows the ad.
                    if (throwable instanceof NullPointerException) saveEmptyAdList(serviceInfo);
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(serviceAdResponse -> Observable.from(serviceAdResponse.getAds())
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .filter(serviceAd -> serviceAd.getServiceGroupId() == serviceInfo.getServiceId())
                        .switchIfEmpty(Observable.create((Observable.OnSubscribe<ServiceAdResponse.ServiceAd>) subscriber -> {
                            // 将该广告插入新的服务
                            saveNewAd(serviceAdResponse, serviceInfo);
                            // This runs only when no cached entry has this service's group id.
                            // After saving the new entry, the exception serves as a signal: the
                            // doOnError below shows the ad, and the inner error handler only logs
                            // it.
                            subscriber.onError(new IllegalThreadStateException(""));
                        }))
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnError((rx.functions.Action1<Throwable>) throwable -> {
                            // Matching entries go on to the URL filter. If the cached URL is
                            // "a.png" and the current one is also "a.png", the entry is dropped
                            // and nothing is shown. If the current one is "b.png", the entry is
                            // synced and the ad is shown.
                            if (throwable instanceof IllegalThreadStateException) notifyAd(responseAd);
                        })
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .filter(serviceAd -> !serviceAd.getServiceAdUrl().equals(responseAd.getImageUrl()))
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(serviceAd -> {
                            // 找到该广告，且广告图片有更新
                            // 1. 更新本地缓存
                            markAdSynced(serviceAdResponse, serviceInfo);
                            // 2. 更新页面
                            notifyAd(responseAd);
                        }, throwable -> FrameworkLog.logDebug(HomeServicePresenter.class.getSimpleName(), throwable.getMessage())), throwable -> {
                    // 读取缓存出现空指针时，直接显示广告
                    if (throwable instanceof NullPointerException) notifyAd(responseAd);
                });
    }

    private void notifyAd(ServiceInfo.PopupAd popupAd) {
        // After detachView has cleared the reference, nothing is shown.
        if (viewRef != null) viewRef.get().showAd(popupAd);
    }

    /**
     * Sets the service's cached entry to the current image URL, then writes the whole list back as
     * a new cache record.
     */
    private void markAdSynced(ServiceAdResponse response, ServiceInfo serviceInfo) {
        int serviceId = serviceInfo.getServiceId();
        ServiceAdResponse.ServiceAd toSave = null;
        for (ServiceAdResponse.ServiceAd serviceAd : response.getAds()) {
            // If group ids repeat, the last matching entry is the one updated.
            if (serviceId == serviceAd.getServiceGroupId()) toSave = serviceAd;
        }
        toSave.setServiceAdUrl(serviceInfo.getPopAdInfo().getImageUrl());
        int cacheId = AccountProxy.getInstance().getCurrentAccount().getId();
        CacheData cacheData = new CacheData();
        cacheData.setSyncId(cacheId);
        cacheData.setType("common_service_ad");
        cacheData.save(response);
        // The insert is chained inside the delete's subscriber, so it starts only after the delete
        // has emitted, on an io thread.
        CacheDataStore.delete(cacheId, "common_service_ad")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(aBoolean -> {
                    CacheDataStore.insert(cacheData).subscribe();
                });
    }

    /**
     * Starts from an empty list, so the stored cache then holds only this service's entry.
     */
    private void saveEmptyAdList(ServiceInfo serviceInfo) {
        ServiceAdResponse response = new ServiceAdResponse();
        response.setAds(new ArrayList<>());
        saveNewAd(response, serviceInfo);
    }

    /**
     * Appends an entry for this service to the given response, changing that object in place. It
     * then replaces the cached record with the same delete-then-insert chain as markAdSynced.
     */
    private void saveNewAd(ServiceAdResponse response, ServiceInfo serviceInfo) {
        ServiceAdResponse.ServiceAd serviceAd = new ServiceAdResponse.ServiceAd();
        serviceAd.setServiceGroupId(serviceInfo.getServiceId());
        serviceAd.setServiceAdUrl(serviceInfo.getPopAdInfo().getImageUrl());
        response.getAds().add(serviceAd);
        int cacheId = AccountProxy.getInstance().getCurrentAccount().getId();
        CacheData cacheData = new CacheData();
        cacheData.setSyncId(cacheId);
        cacheData.setType("common_service_ad");
        cacheData.save(response);
        CacheDataStore.delete(cacheId, "common_service_ad")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(aBoolean -> {
                    CacheDataStore.insert(cacheData).subscribe();
                });
    }

    /**
     * Type 0 calls showEmpty, 1 calls showDetail with the open type and link, and 2 calls
     * showError. Any other type does nothing. A view must have been set first.
     */
    public void dispatchAd(ServiceInfo.PopupAd popupAd) {
        switch (popupAd.getType()) {
            case 0:
                viewRef.get().showEmpty(popupAd);
                break;
            case 1:
                viewRef.get().showDetail(popupAd.getOpenType(), popupAd.getLink());
                break;
            case 2:
                viewRef.get().showError(popupAd);
                break;
            default:
                break;
        }
    }
}

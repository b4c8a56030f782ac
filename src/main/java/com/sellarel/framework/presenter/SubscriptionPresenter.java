package com.sellarel.framework.presenter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class SubscriptionPresenter<T extends BaseView> extends BasePresenter<T> {


    protected T currentView;

    protected CompositeSubscription subscriptions;

    /**
     * 取消对于addSubscription订阅的内容.<br>
     * p.s.<br>
     * 需要在{@link #detachView()} 这里去调用该方法.
     */
    protected void unsubscribe() {
        // Does nothing when no subscription was ever added.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * 当需要在相关页面退出时，取消该内容
     */
    protected void addSubscription(Subscription subscription) {
        // When subscriptions is null or already unsubscribed, a new CompositeSubscription takes its place before the
        // add.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    @Override
    public void attachView(T view) {
        this.currentView = view;
    }

    @Override
    public void detachView() {
        this.currentView = null;
        unsubscribe();
    }
}

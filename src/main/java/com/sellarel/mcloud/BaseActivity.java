package com.sellarel.mcloud;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The app's screens: onCreate runs preLoadData, preInitUI, initUI and postInitUI in this order;
 * the subscriptions added with addSubscription end with the screen.
 */
public class BaseActivity extends AppCompatActivity {

    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preLoadData(savedInstanceState);
        preInitUI();
        initUI();
        postInitUI();
    }

    /**
     * Reads what the screen shows (intent extras, saved state) before any view exists.
     */
    protected void preLoadData(Bundle savedInstanceState) {
    }

    /**
     * Sets the content view.
     */
    protected void preInitUI() {
    }

    /**
     * Finds and sets up the views.
     */
    protected void initUI() {
    }

    /**
     * Fills the views and starts the loads.
     */
    protected void postInitUI() {
    }

    /**
     * Keeps the subscription until the screen is destroyed.
     */
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }
}

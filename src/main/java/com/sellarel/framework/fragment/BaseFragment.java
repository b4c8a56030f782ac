/*
 * Keeps fragment state inside its own arguments Bundle, so the state is kept when only the view is
 * destroyed and not just when the instance is saved. In onSaveInstanceState and onDestroyView,
 * saveToArguments builds a fresh Bundle through the onSaveState hook while a view exists and
 * stores it under an internal key. onStart and onActivityCreated read that key back and pass the
 * Bundle to onRestoreState; if onActivityCreated finds no state, it calls onFirstTimeLaunched
 * instead. Rx subscriptions are collected in one composite that onDestroyView unsubscribes, and
 * onStart, onResume, onViewShown and unhiding all call onVisible.
 */
package com.sellarel.framework.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.framework.FrameworkLog;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment基类
 *
 */
public class BaseFragment extends Fragment {
    private final static String TAG = "a";
    /**
     * Save and restore both use this key, so the stored state is found again.
     */
    private final static String KEY_BUNDLE = "com.sellarel.framework.fragment.bundle_internal";
    private CompositeSubscription subscriptions;
    /**
     * Holds the last state built or read, and stays set after that, so a save made without a view
     * stores this earlier state again.
     */
    private Bundle savedState = null;

    public void onStart() {
        super.onStart();
        // onResume also calls onVisible, so on a normal start subclasses get it twice.
        onVisible();
        // State is also restored in onActivityCreated, so onRestoreState can run more than once
        // for one creation.
        restoreFromArguments();
    }

    @Override
    public void onResume() {
        onVisible();
        super.onResume();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            onVisible();
    }

    public void onViewShown() {
        onVisible();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameworkLog.logInfo(FrameworkLog.coreTag, "BaseFragment$onConfigurationChanged");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is false when neither the arguments nor savedState hold state, as in a fragment
        // that has never saved.
        boolean restored = restoreFromArguments();
        if (!restored) {
            onFirstTimeLaunched();
        }
    }

    /**
     * 订阅当前Fragment producter的变化。
     */
    public void addSubscription(Subscription subscription) {
        // Adding to an unsubscribed CompositeSubscription unsubscribes the new item right away, so
        // the composite is replaced to keep adds working after onDestroyView.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    /**
     * 取消对于addSubscription订阅的内容.<br>
     * p.s.<br>
     * 需要在{@link #onDestroyView()} 这里去调用该方法.
     */
    public void unsubscribe() {
        if (subscriptions != null) subscriptions.unsubscribe();
    }

    protected void onFirstTimeLaunched() {
        FrameworkLog.logDebug(TAG, ">onCloudFirstTimeLaunched()" + this.getClass().getSimpleName() + "\\hashcode" + hashCode());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State written into the arguments is saved along with the fragment, and
        // restoreFromArguments reads it back.
        saveToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saving here also keeps state for a return from the back stack, where only the view is
        // rebuilt.
        saveToArguments();
        unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void saveToArguments() {
        // Without a view, createState is skipped and the previous savedState is kept.
        if (getView() != null) {
            savedState = createState();
        }

        if (savedState != null) {
            Bundle args = getArguments();
            // A fragment created without arguments has nowhere to store the state, so it cannot be
            // restored after recreation.
            if (args != null) {
                args.putBundle(KEY_BUNDLE, savedState);
            }
        }
    }

    /**
     * 从arguments中恢复保存的状态
     *
     * @return 是否存在保存的状态
     */
    private boolean restoreFromArguments() {
        Bundle arguments = getArguments();
        // The key check keeps any earlier savedState when the arguments do not have the key.
        if (arguments != null && arguments.containsKey(KEY_BUNDLE)) {
            savedState = arguments.getBundle(KEY_BUNDLE);
        }
        if (savedState != null) {
            restoreSavedState();
            return true;
        } else {
            return false;
        }
    }

    private void restoreSavedState() {
        if (savedState != null) onRestoreState(savedState);
    }

    protected void onRestoreState(Bundle bundle) {
        FrameworkLog.logDebug(TAG, ">onCloudRestoreState()" + this.getClass().getSimpleName() + "\\hashcode" + hashCode());
    }

    private Bundle createState() {
        // A new Bundle is made for each save, so keys from earlier saves are not carried over.
        Bundle bundle = new Bundle();
        onSaveState(bundle);
        return bundle;
    }

    protected void onSaveState(Bundle outState) {
        FrameworkLog.logDebug(TAG, ">onCloudSaveState()" + this.getClass().getSimpleName() + "\\hashcode" + hashCode());
    }


    protected void onVisible() {
    }

    public void onReady() {
    }

}

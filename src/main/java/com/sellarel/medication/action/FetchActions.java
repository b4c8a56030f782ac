/*
 * Declares the abstract fetch contract that a SubscriptionPresenter subclass implements to load
 * data for a context, account and group flag.
 */
package com.sellarel.medication.action;

import android.content.Context;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.presenter.SubscriptionPresenter;

public abstract class FetchActions {

    public static abstract class FetchAction extends SubscriptionPresenter {
        public abstract void fetch(Context context, Account account, String groupValue);
    }
}

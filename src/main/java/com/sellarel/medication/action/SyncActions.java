/*
 * Declares the SyncAction contract: a SubscriptionPresenter whose fetch loads data for a given
 * context, account and group flag.
 */
package com.sellarel.medication.action;

import android.content.Context;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.presenter.SubscriptionPresenter;

public abstract class SyncActions {

    public static abstract class SyncAction extends SubscriptionPresenter {
        public abstract void fetch(Context context, Account account, String groupValue);
    }

}

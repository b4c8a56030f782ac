/*
 * Declares the abstract search contract: a SubscriptionPresenter that searches with a category
 * label and a keyword.
 */
package com.sellarel.medication.action;

import com.sellarel.framework.presenter.SubscriptionPresenter;

public abstract class SearchActions {

    public static abstract class SearchAction extends SubscriptionPresenter {
        public abstract void search(String label, String keyword);
    }

}

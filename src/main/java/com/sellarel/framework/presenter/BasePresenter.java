/*
 * Holds the view given to attachView until detachView sets it back to null.
 */
package com.sellarel.framework.presenter;

public class BasePresenter<T extends BaseView> implements Presenter<T> {

    protected T view;

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }
}

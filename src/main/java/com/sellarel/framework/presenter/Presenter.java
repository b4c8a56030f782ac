package com.sellarel.framework.presenter;

/**
 * Drives a view: attached while the view shows, detached when it goes.
 */
public interface Presenter<V extends BaseView> {

    void attachView(V view);

    void detachView();
}

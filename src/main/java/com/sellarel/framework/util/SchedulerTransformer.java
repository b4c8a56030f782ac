/*
 * Supplies an RxJava 1 transformer that moves subscription and unsubscription onto the io
 * scheduler and delivers results on the Android main thread.
 */
package com.sellarel.framework.util;

public class SchedulerTransformer {

    public static <T> rx.Observable.Transformer<T, T> schedulerTransformer() {
        return new rx.Observable.Transformer<T, T>() {
            @Override
            public rx.Observable<T> call(rx.Observable<T> upstream) {
                // Applied with compose, upstream work runs on io while subscribers receive items
                // on the main thread.
                return upstream.subscribeOn(rx.schedulers.Schedulers.io())
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

}

/*
 * Wraps CacheDataDao calls in RxJava Observables built with fromCallable. Nothing reaches the
 * database until subscription, and each new subscription runs the call again. Several methods are
 * aliases that only pass on their arguments.
 */
package com.sellarel.mcloud.cache;

import com.sellarel.mcloud.data.bean.dbtable.CacheData;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The cache table as Observables: each call reads or writes when subscribed to, on the thread it
 * is subscribed on. A missing row is given as null.
 */
public final class CacheDataStore {

    private CacheDataStore() {
    }

    /**
     * Emits the row with the highest id among the matches, as CacheDataDao.find picks it.
     */
    public static Observable<CacheData> find(final int syncId, final String type, final String subType) {
        return Observable.fromCallable(new Callable<CacheData>() {
            @Override
            public CacheData call() {
                return CacheDataDao.find(syncId, type, subType);
            }
        });
    }

    public static Observable<CacheData> loadCache(int syncId, String type, String subType) {
        return find(syncId, type, subType);
    }

    /**
     * Passing a null sub type means rows of any sub type match.
     */
    public static Observable<CacheData> read(int syncId, String type) {
        return find(syncId, type, null);
    }

    public static Observable<CacheData> load(int syncId, String type) {
        return find(syncId, type, null);
    }

    /**
     * Runs at once on the caller's thread, with no Observable.
     */
    public static CacheData findCache(int syncId, String type, String subType) {
        return CacheDataDao.find(syncId, type, subType);
    }

    public static Observable<Boolean> save(final CacheData cacheData) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A database failure is caught in the DAO, so this emits false rather than an
                // error.
                return CacheDataDao.save(cacheData);
            }
        });
    }

    public static Observable<Boolean> saveCache(CacheData cacheData) {
        return save(cacheData);
    }

    public static Observable<Boolean> insert(final CacheData cacheData) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Emits true only if exactly one row was created; unlike save, it never updates an
                // existing id.
                return CacheDataDao.insert(cacheData);
            }
        });
    }

    public static Observable<Boolean> delete(final int syncId, final String type, final String subType) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null sub type removes every row of this type for the account.
                return CacheDataDao.delete(syncId, type, subType);
            }
        });
    }

    public static Observable<Boolean> delete(int syncId, String type) {
        return delete(syncId, type, null);
    }
}

/*
 * Static entry point for fetching bill records. It builds a new BillApi through RetrofitManager on
 * every call and applies the manager's host schedulers to the resulting Observable before
 * returning it.
 */
package com.sellarel.mcloud.paymethod.service;

import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.mcloud.paymethod.api.BillApi;
import com.sellarel.mcloud.paymethod.model.BillResponse;

import rx.Observable;

/**
 * 帐单info相关的service
 *
 */

public class BillService {

    private static BillApi getBillApi() {
        return RetrofitManager.createApi(BillApi.class);
    }

    public static Observable<BillResponse> fetchBills(String token) {
        return getBillApi().fetchConsumeRecords(token).compose(RetrofitManager.getInstance().applyHostSchedulers());
    }

}

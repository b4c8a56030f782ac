/*
 * Fetches and uploads dialysis recipes as Rx Observables through a Retrofit API created on first
 * use. Both calls take their schedulers from RetrofitManager.applyHostSchedulers. The
 * ExtranealCache model is built as in the other controllers, but neither network call reads or
 * writes it.
 */
package com.sellarel.cloud.measure.extraneal.controller;

import com.google.gson.Gson;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.extraneal.api.PdRecipeApi;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealRecipeItem;
import com.sellarel.cloud.measure.extraneal.cache.ExtranealCache;
import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;

import java.util.List;

/**
 * PD同步
 */
public class ExtranealSyncController extends DataController {

    /**
     * Created lazily by getApi; code should read it through getApi rather than directly.
     */
    PdRecipeApi api;

    @Override
    protected DataCache createModel() {
        return newExtranealCache();
    }

    protected ExtranealCache newExtranealCache() {
        ExtranealCache cache = new ExtranealCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    /**
     * synchronized so that concurrent first calls create only one API instance.
     */
    protected synchronized PdRecipeApi getApi() {
        if (api == null) {
            api = RetrofitManager.getInstance().createApi(PdRecipeApi.class);
        }
        return api;
    }

    /**
     * 拉数据
     */
    public rx.Observable<ExtranealRecipe> fetchRecords(String aid) {
        // Pulls through the one-argument uploadRecipe overload, with only the account ID.
        return getApi().uploadRecipe(aid).compose(RetrofitManager.getInstance().<ExtranealRecipe>applyHostSchedulers());
    }

    /**
     * 推数据
     */
    public rx.Observable<ExtranealRecipe> uploadRecords(String aid, String rid, List<ExtranealRecipeItem> records) {
        // The items are serialized with a new Gson into one JSON string; a null list is sent as
        // "null".
        return getApi().uploadRecipe(aid, rid, new Gson().toJson(records)).compose(RetrofitManager.getInstance().<ExtranealRecipe>applyHostSchedulers());
    }

}

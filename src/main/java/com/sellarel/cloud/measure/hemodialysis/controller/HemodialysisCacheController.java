/*
 * Cache controller for hemodialysis records. It builds the local HemodialysisCache bound to the
 * account that is current when the cache is created, and turns each record into a RangeValue
 * paging entry keyed by its measure time. It also creates the synchronization task, which carries
 * the access token and the packed pending-add (1001) and pending-delete (1201) data that
 * HemodialysisController marks through action flags. Static helpers call the remote
 * HemodialysisApi for the recipe list, a single recipe and a recipe upload, and compose each call
 * with a RetrofitManager transformer.
 */
package com.sellarel.cloud.measure.hemodialysis.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.hemodialysis.api.HemodialysisApi;
import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipe;
import com.sellarel.cloud.measure.hemodialysis.bean.HemodialysisRecipeItem;
import com.sellarel.cloud.measure.hemodialysis.cache.HemodialysisCache;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;

import rx.Observable;

import java.util.List;

public class HemodialysisCacheController extends CacheController<Hemodialysis, RangeValue, HemodialysisCache> {

    @Override
    protected PagingItem createPagingItem(BasePagingContent basePagingContent) {
        // The cast requires every paging content passed in to be a Hemodialysis; any other type
        // throws ClassCastException.
        return toEntry((Hemodialysis) basePagingContent);
    }

    @Override
    protected HemodialysisCache createModel() {
        return createCache();
    }

    /**
     * 获取服务
     */
    private static HemodialysisApi getRemoteService() {
        // Each static fetch or submit asks RetrofitManager for the API instance when it is called.
        return RetrofitManager.createApi(HemodialysisApi.class);
    }

    public static Observable<List<HemodialysisRecipeItem>> fetchRecords(
            final String token) {
        // This list call composes the instance transformer applyHostSchedulers(), while the
        // single-record and upload calls use the static hostTransformer().
        return getRemoteService().fetchRecipeList(token).compose(
                RetrofitManager.getInstance().applyHostSchedulers());
    }

    public static Observable<HemodialysisRecipe> fetchRecord(final String token,
                                                      final Integer recipeId) {
        return getRemoteService().fetchRecipe(token, recipeId).compose(
                RetrofitManager.hostTransformer());
    }

    public static Observable<TaskResult> submitRecord(final String token,
                                               final String recipeJson) {
        return getRemoteService().uploadRecipe(token, recipeJson).compose(
                RetrofitManager.hostTransformer());
    }

    /**
     * 以测量时间生成分页条目。
     */
    protected RangeValue toEntry(Hemodialysis input) {
        return new RangeValue(input.getMeasureTime());
    }

    @Override
    protected ListRequestTask<Hemodialysis> createRequestTask(Object... param) {
        // Only param[1] is read, so callers must pass at least two parameters. A non-null value
        // must be an Integer; it becomes the last argument of the synchronization task.
        Integer value1 = null;
        if (param[1] != null) {
            value1 = (Integer) param[1];
        }
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // With no current account the token stays null, and the task is still built with a null
        // token.
        String token = null;
        if (account != null) {
            token = account.getAccessToken();
        }

        // 待同步的新增(1001)与删除(1201)数据
        String serverNack = getModel()
                .getSourcePacked(1001);
        // 1001 and 1201 are the same action flags HemodialysisController sets when it builds a new
        // record and when it marks a synced record for deletion, so this picks up exactly those
        // pending changes.
        String stopped = getModel()
                .getSourcePacked(1201);

        // The task gets this controller, the "hd" key, the token, the two packed payloads and
        // value1; the remaining arguments are null.
        ListRequestTask<Hemodialysis> listRequestTask = new SynchronizationCacheTask<Hemodialysis>(
                null, token, this, "hd", serverNack, stopped, null, null, value1);
        return listRequestTask;
    }

    protected HemodialysisCache createCache() {
        HemodialysisCache hemodialysisCache = new HemodialysisCache();
        // The account is captured once here, so the cache stays tied to whichever account was
        // current when the model was created.
        hemodialysisCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return hemodialysisCache;
    }


    public List<Hemodialysis> queryRange(long start, long end) {
        // Reads straight from the model using the caller's start and end values, with no scheduler
        // or account check.
        return getModel().read(start, end);
    }


}

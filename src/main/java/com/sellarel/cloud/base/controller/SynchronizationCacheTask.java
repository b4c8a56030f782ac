/*
 * Runs one cache synchronization round for a single data type against the server, then applies the
 * outcome to a DataStore. doRequest first sends any pending deletions, then
 * doUploadAndDownloadBackground sends a sync request carrying the upload serial, the download
 * serial and the page size. It turns the response's down, up and deleted arrays into beans or ids
 * and hands them to the store. It also saves the returned down_serial for the next round.
 * finishResult then pushes the changed items into memory and announces the change, or falls back
 * to the local cache when the request failed.
 */
package com.sellarel.cloud.base.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.cache.DataStore;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务端同步本地缓存数据
 *
 * @param <T>
 */
public class SynchronizationCacheTask<T extends BaseIdDatabaseObject> extends ListRequestTask<T> {
    /**
     * dataType is a short type code such as "bp" or "weight"; parseBeans uses it to pick the bean
     * factory, and the same code is sent to the server. pendingDeleteIds is sent as one string to
     * the delete request.
     */
    protected String accessToken, dataType, syncTag, pendingDeleteIds;
    /**
     * The store that receives every downloaded, uploaded and deleted item, and that keeps the
     * download serial between rounds.
     */
    protected DataStore<T> dataStore;
    protected Integer upSerial;
    /**
     * Snapshot of the store's download serial taken in the constructor;
     * doUploadAndDownloadBackground compares it with the live value before syncing.
     */
    protected Long localDownSerial;
    protected Integer pageSize;
    /**
     * Chooses the mode passed to syncInMemory on success, and the local fallback on failure: 1
     * reads local, 2 writes local.
     */
    protected Integer syncType;

    /**
     * Captures every sync parameter up front so that the request made later uses the values from
     * construction time, not whatever the store holds by then.
     */
    public SynchronizationCacheTask(Context context, String accessToken, DataStore<T> dataStore, String myDataType,
                                    String syncTag, String pendingDeleteIds, Integer upSerial,
                                    Integer pageSize, Integer SyncType) {
        this.dataStore = dataStore;
        this.accessToken = accessToken;
        this.dataType = myDataType;
        this.syncTag = syncTag;
        this.pendingDeleteIds = pendingDeleteIds;
        this.upSerial = upSerial;
        this.localDownSerial = dataStore.getDownSerial();
        // Each sync request asks for pages of the given size; callers passing null or 0 get 100.
        this.pageSize = pageSize == null || pageSize <= 0 ? 100 : pageSize;
        this.syncType = SyncType;
        if (this.localDownSerial != null && this.localDownSerial > 0) {
        }
    }

    /**
     * Sends the pending ids through the delete request, not the sync request; doRequest reads a
     * "deleted" array from its data on success.
     */
    private TaskResult postFetchRequest(String ids) {
        return UrlFormatter.getInstance().requestDelete(this.accessToken, this.dataType, ids);
    }

    private TaskResult doUploadAndDownloadBackground() {
        FrameworkLog.logDebug("SynchronizationCacheTask", "sync:+++++++doUploadAndDownloadBackground+++++++");

        // Reads the store's serial again so the round can detect a newer sync that finished after
        // this task was built.
        long currentLocalDownSerial = dataStore.getDownSerial();

        // If another round has already advanced the serial, this round would re-apply stale pages,
        // so it stops with code -2 and makes no request; e.g. snapshot 5 and live 7 cancels the
        // round, while 7 and 7 goes ahead.
        if (localDownSerial < currentLocalDownSerial) {
            JsonResponse jsonResponse = new JsonResponse();
            jsonResponse.setMessage("sync:检测到downSerial < localDownSerial，取消本地同步操作");
            jsonResponse.setCode(-2);
            FrameworkLog.logError("SynchronizationCacheTask", this.dataType + "sync:>>>检测到downSerial < localDownSerial，取消本地同步操作");
            return jsonResponse;
        }

        JsonResponse result = UrlFormatter.getInstance().requestSync(accessToken, dataType, syncTag, upSerial, localDownSerial, pageSize);

        // A null result skips all store updates; finishResult then logs it and returns without a
        // fallback.
        if (result == null) {
            FrameworkLog.logError("SynchronizationCacheTask", "sync: doUploadAndDownloadBackground==>result is null");
            return null;
        }

        JSONArray jsonArray;
        // Only code 0 changes the store; for any other code the response is returned as is, and
        // finishResult takes the local-cache fallback.
        if (result.getCode() == 0) {

            JSONObject jsobject = result.getData();

            FrameworkLog.logDebug("SynchronizationCacheTask", "sync:process background array " + jsobject.toString());

            // The sections run in the order down, up, deleted, then down_serial. A JSONException
            // in one section skips every later section, including saving the new serial, while
            // earlier sections stay applied.
            try {

                //下载
                if (jsobject.has("down") && (!jsobject.isNull("down"))) {
                    FrameworkLog.logDebug("SynchronizationCacheTask", "sync:prepared process DOWN array");
                    List<T> beans = parseBeans(jsobject.getJSONArray("down"));
                    // downloadChanged is reset here and set only for a non-empty list, so an empty
                    // or unparsable "down" array reports no change; parseBeans returns null for
                    // unknown type codes.
                    downloadChanged = false;
                    if (beans != null && beans.size() > 0) {
                        FrameworkLog.logDebug("SynchronizationCacheTask", "sync:downSerial:" + localDownSerial + ":>>>" + dataType + "下载：" + beans.size() + "条");
                        downloadChanged = true;
                        // The items the store returns are kept so that finishResult can copy them
                        // into memory afterwards.
                        downloadedItems = dataStore.syncDownload(beans, syncMode);
                    }
                }

                //上传
                if (jsobject.has("up") && (!jsobject.isNull("up"))) {
                    FrameworkLog.logDebug("SynchronizationCacheTask", "sync: prepared process UP array");
                    List<T> beans = parseBeans(jsobject.getJSONArray("up"));
                    uploadChanged = false;
                    if (beans != null && beans.size() > 0) {
                        uploadChanged = true;
                        FrameworkLog.logDebug("SynchronizationCacheTask", "sync: upSerial:" + localDownSerial + ":>>>" + syncMode + "上传：" + beans.size() + "条");
                        // syncMode is passed to every store call; no code here assigns it, so it
                        // holds its default 0.
                        uploadedItems = dataStore.syncUpload(beans, syncMode);
                    }
                }

                //删除的idstr
                if (jsobject.has("deleted") && (!jsobject.isNull("deleted"))) {
                    FrameworkLog.logDebug("SynchronizationCacheTask", "sync: prepared process DELETE array");
                    jsonArray = jsobject.getJSONArray("deleted");
                    FrameworkLog.logDebug("SynchronizationCacheTask", "sync:prepared process " + jsonArray.toString());
                    List<String> delIDs = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        delIDs.add(jsonArray.getString(i));
                    }
                    FrameworkLog.logDebug("SynchronizationCacheTask", "sync:DELETE delIDs " + Arrays.toString(delIDs.toArray()));

                    if (delIDs.size() > 0) {
                        deleteChanged = true;
                        // This replaces any deletedItems set by the pending-delete step, so when
                        // both steps delete, finishResult sees only this second set.
                        deletedItems = dataStore.syncDelete(delIDs, syncMode);
                        FrameworkLog.logDebug("SynchronizationCacheTask", "同步删除：" + deletedItems.size());
                    } else {
                        FrameworkLog.logDebug("SynchronizationCacheTask", "DELETE delIDs size is 0");
                    }

                }

                // The server's new serial is read as an int and stored, so the next task's
                // constructor snapshot and request start from it.
                if (jsobject.has("down_serial") && (!jsobject.isNull("down_serial"))) {
                    int remoteNewDownSerial = jsobject.getInt("down_serial");
                    //本地新的downserial
                    dataStore.setDownSerial(remoteNewDownSerial);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        FrameworkLog.logDebug("SynchronizationCacheTask", "-------doUploadAndDownloadBackground-------");

        return result;
    }

    /**
     * Change flags read by finishResult to decide whether to fire the history refresh event.
     */
    protected boolean downloadChanged;
    protected boolean uploadChanged;
    protected boolean deleteChanged;

    /**
     * 下载的数据
     */
    protected SparseArray<T> downloadedItems;

    /**
     * 上传的数据
     */
    protected SparseArray<T> uploadedItems;

    /**
     * 删除的数据
     */
    protected SparseArray<T> deletedItems;

    private int syncMode;


    /**
     * Passes the background result to finishResult, cast to TaskResult.
     */
    @Override
    protected void onPostExecute(Object aResult) {
        TaskResult result = (TaskResult) aResult;
        finishResult(result);
    }

    @Override
    protected TaskResult doRequest(Void... voids) {
        // With no token, or a cancelled task, nothing is sent; code -2 is returned, which is not
        // 0, so finishResult takes the failure branch unless the task is cancelled.
        if (TextUtils.isEmpty(accessToken) || isCancelled()) {

            FrameworkLog.logWarn("SynchronizationCacheTask", "--->忽略没有提供授权参数的同步请求OR主动取消的请求");
            TaskResult result = new TaskResult();
            result.setCode(-2);
            return result;
        }

        FrameworkLog.logDebug("SynchronizationCacheTask", "sync:prepared to readDataInBackground DELETE array " + pendingDeleteIds);
        // 先同步待删除的数据
        if (!TextUtils.isEmpty(pendingDeleteIds)) {
            TaskResult result = postFetchRequest(pendingDeleteIds);
            // A failed delete is only logged; the sync below still runs, and the ids are not
            // re-queued here.
            if (result.getCode() != 0) {
                FrameworkLog.logDebug("SynchronizationCacheTask", "sync:待删除的数据，同步失败");
            } else {
                FrameworkLog.logDebug("SynchronizationCacheTask", "待删除的数据，同步成功");
                // The cast assumes the delete request returns a JsonResponse on success; any
                // exception here, including a failed cast, is caught, and the sync still runs.
                JsonResponse jsonResult = (JsonResponse) result;
                JSONArray jsonArray;
                try {
                    if (jsonResult.getData().has("deleted") && (!jsonResult.getData().isNull("deleted"))) {
                        FrameworkLog.logDebug("SynchronizationCacheTask", "sync:prepared process DELETE array");
                        jsonArray = jsonResult.getData().getJSONArray("deleted");
                        FrameworkLog.logDebug("SynchronizationCacheTask", "sync:prepared process " + jsonArray.toString());
                        List<String> delIDs = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            delIDs.add(jsonArray.getString(i));
                        }
                        FrameworkLog.logDebug("SynchronizationCacheTask", "sync:DELETE delIDs " + Arrays.toString(delIDs.toArray()));

                        if (delIDs.size() > 0) {
                            deleteChanged = true;
                            deletedItems = dataStore.syncDelete(delIDs, syncMode);
                            FrameworkLog.logDebug("SynchronizationCacheTask", "sync:同步删除：" + deletedItems.size());
                        } else {
                            FrameworkLog.logDebug("SynchronizationCacheTask", "sync:DELETE delIDs size is 0");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            FrameworkLog.logDebug("SynchronizationCacheTask", "readDataInBackground DELETE  没有待删除的数据");
        }

        //再请求同步操作
        return doUploadAndDownloadBackground();
    }

    /**
     * super.finishResult runs before the cancellation and null checks, so the base handling
     * happens even for cancelled or null results.
     */
    @Override
    protected void finishResult(TaskResult result) {
        super.finishResult(result);
        FrameworkLog.logDebug("SynchronizationCacheTask", "sync:onPostExecute");
        if (isCancelled()) {
            FrameworkLog.logDebug("SynchronizationCacheTask", "onPostExecute=>the task has been canceled");
            return;
        }

        if (result == null) {
            FrameworkLog.logError("SynchronizationCacheTask", "onPostExecute result  null");
            return;
        }

        // Each non-empty SparseArray is pushed into memory separately with the same syncType, in
        // the order download, upload, delete.
        if (result.getCode() == 0) {
            // success
            if (downloadedItems != null && downloadedItems.size() > 0) {
                this.dataStore.syncInMemory(dataType, downloadedItems, syncType.intValue());
            }

            if (uploadedItems != null && uploadedItems.size() > 0) {
                this.dataStore.syncInMemory(dataType, uploadedItems, syncType.intValue());
            }

            if (deletedItems != null && deletedItems.size() > 0) {
                this.dataStore.syncInMemory(dataType, deletedItems, syncType.intValue());
            }

            // 数据有变化时通知刷新历史数据
            if (downloadChanged || uploadChanged || deleteChanged) {
                PropertyCenter.getInstance().firePropertyChange("property_refresh_history_data", null, dataType);
            }
        } else {
            // 同步失败时改用本地缓存
            if (!(this.dataStore instanceof CacheController)) {
                return;
            }
            CacheController cacheController = (CacheController) this.dataStore;

            boolean currentLocalAction = false;

            // syncType 1 reloads the local cache, 2 saves it, and any other value does nothing and
            // logs false.
            switch (syncType) {
                case 1:

                    currentLocalAction = cacheController.readLocal();

                    break;

                case 2:

                    currentLocalAction = cacheController.writeLocal();

                    break;

                default:
                    break;
            }

            FrameworkLog.logError("SynchronizationCacheTask", "检测到API获取失败：当前本地读取是否成功？" + currentLocalAction);
        }
    }

    /**
     * Auth errors are passed to the base handler only when this task's token still matches the
     * current account's token. A late callback from an account that has since been replaced is
     * logged and dropped. With no current account the match fails for any non-null token.
     */
    @Override
    protected void handleAuthError(TaskResult result) {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        String tempAccessToken = null;
        if (account != null) {
            tempAccessToken = account.getAccessToken();
        }

        if (TextUtils.equals(this.accessToken, tempAccessToken)) {
            super.handleAuthError(result);
        } else {
            FrameworkLog.logError("SynchronizationCacheTask", "--->检测到新登录的账号后，执行了上一个账号的回调事件#绕过了顶号检查");
        }
    }

    /**
     * Maps the type code to the factory for its bean class and casts the result to List<T>, so T
     * must match the class that dataType selects. Each factory receives the current account,
     * looked up once per call, as it stands when the response is parsed.
     */
    private List<T> parseBeans(JSONArray array) throws JSONException {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        List<T> list = null;
        if (TextUtils.equals(dataType, "bp")) {
            list = (List<T>) BloodPressure.createBloodPressureList(array, account);
        } else if (TextUtils.equals(dataType, "oxy")) {
            list = (List<T>) BloodOxygen.createBloodOxygenList(array, account);
        } else if (TextUtils.equals(dataType, "oxyl")) {
            list = (List<T>) BloodOxygenLong.createBloodOxygenList(array, account);
        } else if (TextUtils.equals(dataType, "et")) {
            list = (List<T>) EarTemperature.createEarTemperatureList(array, account);
        } else if (TextUtils.equals(dataType, "bs")) {
            list = (List<T>) BloodSugar.createBloodSugarList(array, account);
        } else if (TextUtils.equals(dataType, "fh")) {
            list = (List<T>) FetalHeart.createFetalHeartList(array, account);
        } else if (TextUtils.equals(dataType, "fm")) {
            list = (List<T>) FetalMovement.createFetalMovementList(array, account);
        } else if (TextUtils.equals(dataType, "weight")) {
            list = (List<T>) WeightEntity.createWeightEntityList(array, account);
        } else if (TextUtils.equals(dataType, "ua")) {
            list = (List<T>) Urinalysis.createUrinalysisList(array, account);
        } else if (TextUtils.equals(dataType, "check")) {
            list = (List<T>) CheckListFactor.createCheckListFactorList(array, account);
        } else if (TextUtils.equals(dataType, "up")) {
            list = (List<T>) UrinaryProduction.createUrinaryProductionList(array, account);
        } else if (TextUtils.equals(dataType, "ecg")) {
            list = (List<T>) Record.createRecordList(array, account);
        } else if (TextUtils.equals(dataType, "df")) {
            list = (List<T>) Extraneal.createExtranealList(array, account);
        } else if (TextUtils.equals(dataType, "hd")) {
            list = (List<T>) Hemodialysis.createHemodialysisList(array, account);
        } else if (TextUtils.equals(dataType, "fhm")) {
            list = (List<T>) FetalMonitor.createFetalMonitorList(array, account);
        }

        // An unknown type code leaves list null, and the callers treat that the same as an empty
        // array.
        return list;
    }
}

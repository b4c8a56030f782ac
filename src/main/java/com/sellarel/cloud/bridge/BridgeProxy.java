/*
 * Holds a single bridge session shared by the whole app. init stores the application context and
 * the callback. authorize validates the partner data, adds the logged-in account's access token,
 * and runs a user key request whose result is merged into the stored BridgeData and sent to the
 * callback. Failures reach the callback through notifyResult. login and openMeasure then use the
 * same BridgeData to fill in and sync the current account and to start measurement. init must come
 * before authorize, or validation fails. release clears the session.
 */
package com.sellarel.cloud.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.task.AccountTokenTask;
import com.sellarel.cloud.base.task.UserKeyRequestTask;
import com.sellarel.cloud.bridge.exception.BridgeArgumentException;
import com.sellarel.cloud.bridge.exception.EmptyEventArgsException;
import com.sellarel.cloud.bridge.model.BridgeData;
import com.sellarel.cloud.bridge.event.BridgeEvent;
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.bridge.event.BridgeStateEvent;
import com.sellarel.cloud.bridge.oauth.AuthorizedParam;
import com.sellarel.cloud.bridge.oauth.AuthorizedState;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeProxy implements BridgeService {

    private static BridgeProxy instance;
    private BridgeCallback callback;
    private Context context;
    /**
     * This is the session data. authorize replaces it, storeAuthorization and login add to it, and
     * ThirdPerfectActivity edits the same instance through getData.
     */
    private BridgeData bridgeData;
    private boolean initialized = false;

    private BridgeProxy() {
    }

    public synchronized static BridgeProxy getInstance() {
        if (instance == null) {
            instance = new BridgeProxy();
        }
        return instance;
    }

    /**
     * 验证事件传递参数。
     *
     * @param eventArgs
     * @throws BridgeArgumentException
     * @throws EmptyEventArgsException
     */
    private void validateEventArgs(BridgeData eventArgs)
            throws BridgeArgumentException, EmptyEventArgsException {

        // The callback is checked first, so on a proxy that was never initialized this throws
        // BridgeArgumentException even when the arguments are valid. authorize catches both
        // exceptions and reports them as code 1101.
        if (callback == null) {
            throw new BridgeArgumentException(
                    String.format("checkEventArgs's %s : cannot be empty.",
                            "iAuthorizedCallBack"));
        }

        if (eventArgs == null || eventArgs.isEmpty()) {
            throw new EmptyEventArgsException(
                    String.format("checkEventArgs's %s : cannot be empty.",
                            "eventArgs"));
        }
    }


    /**
     * The three notify methods drop events without a trace when no callback is set, which is the
     * case before init and after release.
     */
    @Override
    public void notifyData(BridgeData data) {
        if (callback != null)
            callback.onBridgeData(data);
    }

    @Override
    public void notifyState(BridgeStateEvent state) {
        if (callback != null)
            callback.onStateEvent(state);
    }

    @Override
    public void notifyResult(BridgeResultEvent result) {
        if (callback != null)
            callback.onResultEvent(result);
    }

    @Override
    public void init(Context context, BridgeCallback callback) throws BridgeArgumentException {

        if (context == null) {
            throw new BridgeArgumentException(String.format(
                    "init's %s : cannot be empty.", "context"));
        }
        if (callback == null) {
            throw new BridgeArgumentException(String.format(
                    "init's %s : cannot be empty.", "sdkProxy"));
        }

        this.callback = callback;
        // Only the application context is kept, so this long-lived singleton does not hold on to
        // the calling activity.
        this.context = context.getApplicationContext();
        this.initialized = true;
    }

    /**
     * 是否已经初始化。
     *
     * @return
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 是否已经授权。
     *
     * @return
     */
    public boolean isReady() {
        // Ready means init has run and the current session carries non-empty partner data.
        if (!isInitialized())
            return false;
        return bridgeData != null && !TextUtils.isEmpty(bridgeData.getPartnerData());
    }

    @Override
    public void authorize(BridgeData data) {
        // The data is stored before validation, so even a rejected call, including one with null,
        // replaces the session data that isReady and getData see.
        bridgeData = data;
        try {
            validateEventArgs(data);

            final AuthorizedParam myData = new AuthorizedParam();
            myData.partnerData = data.getPartnerData();

            //如果当前是登录状态，那么伴随access_token请求。
            if (AccountProxy.getState().isLoggedIn() && AccountProxy.getInstance().getCurrentAccount() != null) {
                myData.accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
                FrameworkLog.logDebug("BridgeProxy", "检查到当前处于登录状态，授权参数中添加access_token");

            } else {
                FrameworkLog.logDebug("BridgeProxy", "示例医院当前处于未登录状态");
            }
            // When the parameter object does not report ready, no request is made and the callback
            // gets result code 10004.
            if (myData.isReady()) {
                UserKeyRequestTask requestTask = new UserKeyRequestTask(myData.accessToken, myData.partnerData);
                requestTask.setListener(new TaskListener() {
                    @Override
                    public void onPostExecute(int taskid, TaskResult result) {
                        super.onPostExecute(taskid, result);
                        JsonResponse jsonResponse = ((JsonResponse) result);
                        // A non-zero error code is passed on unchanged with its message. On
                        // success the response data is merged into the session.
                        if (result.getErrorCode() != 0) {

                            notifyResult(new BridgeResultEvent(result.getErrorCode(), result.getErrorMessage()));
                        } else {
                            storeAuthorization(AuthorizedState.Success, "success", jsonResponse.getData());
                        }
                    }
                });
                requestTask.execute();
            } else {
                notifyResult(new BridgeResultEvent(10004));
            }
        } catch (Exception e) {
            // Only exceptions thrown while preparing the request land here. The task listener runs
            // later, outside this try block.
            notifyResult(new BridgeResultEvent(1101, e.getMessage()));
        }
    }


    /**
     * 将获取到的基础资料同步到当前账户。
     *
     * @param data
     */
    private void syncAccount(BridgeData data) {
        // A new Account is built from the session keys. Integer.parseInt throws when syncid is
        // missing or not numeric. That is caught and reported as 1100, and the current account is
        // then not updated.
        Account account = new Account();
        try {
            account.setAccessToken(data.getValue("access_token"));
            account.setNickname(data.getValue("nickname"));
            account.setId(Integer.parseInt(data.getValue("syncid")));
            account.setPhone(data.getValue("phone"));
            // The password is set only when one is stored, for example the ftp password that login
            // copies in.
            if (!TextUtils.isEmpty(data.getValue("unecode_password")))
                account.setPasswordUnEncoded(data.getValue("unecode_password"));
            FrameworkLog.logDebug("BridgeProxy", "username:" + account.getPhone());
            AccountProxy.getInstance().updateCurrentAccount(account);
            // The stored account is updated first and then reloaded, so later reads see the merged
            // values.
            AccountProxy.getInstance().reloadAccount();
        } catch (Exception e) {
            notifyResult(new BridgeResultEvent(1100, e.getMessage()));
        }
    }

    public void login(final OnCompleteListener listener) {
        FrameworkLog.logDebug("BridgeProxy", "预先进行完善用户信息");
        // getData never returns null. If no session exists, the token passed here is whatever an
        // empty BridgeData returns.
        AccountTokenTask accountTokenTask = new AccountTokenTask(getData().getValue("access_token"), null);
        accountTokenTask.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskid, TaskResult result) {
                super.onPostExecute(taskid, result);
                JsonResponse jsonResponse = (JsonResponse) result;
                if (jsonResponse.getErrorCode() != 0) {
                    // A failed token request is reported to the listener as 11617 with the raw
                    // response.
                    listener.onComplete(11617, jsonResponse);
                } else {
                    JSONObject jsonObject = jsonResponse.getData();
                    try {
                        // Each profile field is copied only when it is present and not JSON null,
                        // so values already in the session stay when the response leaves them out.
                        if (jsonObject.has("phone") && !jsonObject.isNull("phone")) {
                            getData().putValue("phone", jsonObject.getString("phone"));
                        }
                        if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
                            getData().putValue("nickname", jsonObject.getString("nickname"));
                        }
                        if (jsonObject.has("gender") && !jsonObject.isNull("gender")) {
                            getData().putValue("gender", jsonObject.getString("gender"));
                        }
                        if (jsonObject.has("birthday") && !jsonObject.isNull("birthday")) {
                            getData().putValue("birthday", jsonObject.getString("birthday"));
                        }
                        if (jsonObject.has("ftp") && !jsonObject.isNull("ftp")) {
                            JSONObject ftpObj = jsonObject.getJSONObject("ftp");
                            if (ftpObj.has("password") && !ftpObj.isNull("password"))
                                getData().putValue("unecode_password", ftpObj.getString("password"));
                        }
                    } catch (JSONException e) {
                        // A JSONException is only printed. Fields copied before the failure are
                        // kept, and the account sync below still runs.
                        e.printStackTrace();
                    }
                    // The sync runs before the listener is called, so the listener sees the
                    // account already updated.
                    syncAccount(getData());

                    if (listener != null)
                        listener.onComplete(0, jsonResponse);
                }
            }
        });
        accountTokenTask.execute();
    }


    public void openMeasure(Context context, boolean isClose) {
        // The account is synced first, then the session's module value is resolved to a device
        // type. An unknown module is reported as 2001 and nothing is started.
        getInstance().syncAccount(getData());
        DeviceType2 model = BridgeManager.ModuleTypeResolver.resolve(getData().getValue("module"));
        if (model == null) {
            notifyResult(new BridgeResultEvent(2001, "can not find deviceor " + getData().getValue("module")));
        } else {
            MeasureActivity.start(context, MeasureFactory.getModuleByType(model).getMeasureFragmentProxy());
            // key_permission is set after the measurement screen is started.
            getData().putValue("key_permission", "");
            if (isClose) {
                // With isClose set, the BridgeEvent is posted, and ThirdPerfectActivity finishes
                // itself when it receives it.
                EventBus.getDefault().post(new BridgeEvent());
            }
        }
    }

    /**
     * The session object is created lazily, so this never returns null, even after release.
     */
    public BridgeData getData() {
        if (bridgeData == null) {
            bridgeData = new BridgeData();
        }
        return bridgeData;
    }

    @Override
    public void release() {
        callback = null;
        context = null;
        initialized = false;
        if (bridgeData != null)
            bridgeData.clear();
        bridgeData = null;
    }

    /**
     * 授权通过后存储授权信息，然后调用回调函数。
     */
    private void storeAuthorization(AuthorizedState state, String message, JSONObject data) {
        // The session is rebuilt if release cleared it while the request was running. The JSON is
        // then merged into the existing object and the whole object is sent to the callback.
        if (bridgeData == null)
            bridgeData = new BridgeData();
        BridgeData.fromJson(bridgeData, data);
        notifyData(bridgeData);
    }
}

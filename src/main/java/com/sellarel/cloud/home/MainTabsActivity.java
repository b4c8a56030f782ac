/*
 * Hosts the app's three-tab main screen and runs the work that follows sign-in: tab handling, the
 * press-back-twice exit, push routing and a batch of startup syncs. preLoadData clears day-bound
 * preferences, resolves the starting tab and action-bar height and loads the contact and checklist
 * caches. onStart refreshes the account, unread counts, update state, tags, rules and medication
 * alarms, and registers for EventBus and PropertyCenter events that onDestroy unregisters. A push
 * cached in TemporaryData is dispatched during startup and again from onNewIntent, which start()
 * can trigger by bringing a running instance forward; dispatchPush maps the push's intent type to
 * a screen, reloading the contact or subscription list first when the target is not cached
 * locally. Main-thread EventBus handlers open record, feedback and service screens, refresh
 * modules and the account, or close the activity.
 */
package com.sellarel.cloud.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.AccountManager;
import com.sellarel.CloudApplication;
import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.defender.DaemonManager;
import com.sellarel.cloud.base.defender.PushNotifier;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.other.UnreadMessageCenter;
import com.sellarel.cloud.base.util.UpdateChecker;
import com.sellarel.cloud.bridge.event.BridgeEvent;
import com.sellarel.cloud.comp.chatroom.ChatRoomActivity;
import com.sellarel.cloud.comp.chatroom.MessageSessionActivity;
import com.sellarel.cloud.comp.detect.CentreDetectionActivity;
import com.sellarel.cloud.contact.ActivityFriend;
import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.contact.NotifyActivity;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.PushDialogActivity;
import com.sellarel.cloud.home.presenter.HomeModuleApi;
import com.sellarel.cloud.home.bean.UnreadCount;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordCache;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.cloud.setting.SettingFeedBackActivity;
import com.sellarel.cloud.setting.SettingFragment;
import com.sellarel.cloud.setting.SettingPersonalInfoActivity;
import com.sellarel.cloud.subscribe.controller.SubscribeListController;
import com.sellarel.cloud.subscribe.store.SubscribeStore;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.AppStateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mchat.R;
import com.sellarel.mcloud.alarm.manager.MedicineAlarmManager;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.defender.CloudPush;
import com.sellarel.mcloud.event.EventFeedback;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.mcloud.event.ServiceMessage;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.mcloud.upload.UploadManager;
import com.sellarel.medication.helper.MedicationAlarmHelper;
import com.sellarel.medication.remote.MedicationRepository;
import com.sellarel.profile.ProfileActivity;
import com.sellarel.profile.model.ProfileModel;
import com.sellarel.subscribe.MessageDetailActivity;
import com.sellarel.subscribe.ServiceMainActivity;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.event.IndexEvent;
import com.sellarel.subscribe.model.ServiceInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "rawtypes" })
public class MainTabsActivity extends BasePermissionActivity implements PropertyChangeListener {

    // Index of the tab selected when the tabs are built. initAppState passes it through
    // AccountManager.resolveTab, and the tab listener uses it as the previous tab on the first
    // change.
    private int initialTab = 0;

    private String pendingPushType = null;

    private String pendingPushTitle = null;

    private String pendingPushUrl = null;

    // -1 means no tab change has happened yet; the tab listener then falls back to initialTab as
    // the previous tab.
    private int lastTab = -1;
    /**
     * 切换前选中的选项卡，点击"measure"时切回该选项卡。
     */
    private int previousTab;
    // Time, in System.currentTimeMillis milliseconds, of the last back press that showed the exit
    // toast. It starts at 0, so the first press is always far more than 3000 ms later and shows
    // the toast.
    private long lastBackPressTime;
    // Set in initTabs and null before that, which is why setTabsVisible checks it.
    private FragmentTabHost tabHost;
    private TabWidget tabWidget;

    /**
     * Launch {@link MainTabsActivity} from other Activity, it will be launch by
     * <code> FLAG_ACTIVITY_CLEAR_TOP </code>,
     * <code> FLAG_ACTIVITY_SINGLE_TOP </code> and
     * <code> FLAG_ACTIVITY_NEW_TASK </code> excepted that
     * <code> MainTabsActivity </code> is already launched on the top of stack.
     *
     * @param activity
     */
    public static void start(Context activity) {
        // 已处于栈顶时不再启动
        String name = AppStateUtils.getTopActivityName(activity);
        if (TextUtils.equals(name, MainTabsActivity.class.getName())) {
            return;
        }

        // CLEAR_TOP together with SINGLE_TOP makes a running instance receive this intent in
        // onNewIntent instead of being recreated, and NEW_TASK lets a Context that is not an
        // Activity start it.
        Intent intent = new Intent();
        intent.setClass(activity, MainTabsActivity.class);
        // clear stack
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // single top
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // new stack
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Pushes that arrive while the activity already exists are handled here; the other path
        // into handlePendingPush is initAppState, called from preLoadData.
        handlePendingPush();

    }

    /**
     * Dispatch the {@link CloudPush} cached in {@link TemporaryData}, if any.
     */
    private void handlePendingPush() {
        // The push is stored under CloudPush's class name; when there is no entry, nothing is
        // dispatched.
        if (TemporaryData.containsKey(CloudPush.class.getName())) {
            CloudPush cloudPush = (CloudPush) TemporaryData.get(CloudPush.class
                    .getName());
            dispatchPush(cloudPush);
        }
    }

    private void initAppState() {

        // 获取账户当前检测日期.
        checkAccountDate();

        DefaultModuleManager.getInstance().refreshModulesFromServer(this, FrameworkFlags.verboseMode);

        // 重置选项卡位置
        initialTab = AccountManager.getInstance().resolveTab(initialTab);

        // 解析actionbar高度
        resolveActionBarSize();

        // 如果有缓存的推送,则分发
        handlePendingPush();
    }

    // Clears the cached extraneal prescription unless its stored time falls on today's date in the
    // default time zone. Year and day-of-year are both compared: 23:50 yesterday against 00:10
    // today differs by day and clears, and the same day-of-year one year earlier differs by year
    // and clears.
    private void checkAccountDate() {
        long extranealPrescriptionTime = AccountPreferences.getInstance().getExtranealPrescriptionTime();
        Calendar cacheCalendar = Calendar.getInstance(Locale.getDefault());
        Calendar nowCalendar = Calendar.getInstance(Locale.getDefault());

        cacheCalendar.setTime(new Date(extranealPrescriptionTime));
        nowCalendar.setTime(new Date());

        if (cacheCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR)
                || cacheCalendar.get(Calendar.DAY_OF_YEAR) != nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            AccountPreferences.getInstance().clearExtranealPrescription();
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    private void resolveActionBarSize() {
        // The platform actionBarSize attribute exists only from API 11, so older systems resolve
        // the app's own R.attr.actionBarSize. Either way the height is converted to pixels and
        // stored in CloudApplication.displayFlag; if the attribute does not resolve, the previous
        // value is kept.
        if (CloudApplication.isSdkAtLeast(11)) {
            final TypedValue value = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                CloudApplication.displayFlag = TypedValue.complexToDimensionPixelSize(value.data,
                        getResources().getDisplayMetrics());
            }
        } else {
            final TypedValue value = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
                CloudApplication.displayFlag = TypedValue.complexToDimensionPixelSize(value.data,
                        getResources().getDisplayMetrics());
            }
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // initAppState runs first so that the starting tab, the action-bar size and any cached
        // push are settled before uploads and cache loads begin.
        initAppState();

        // Starts uploading the current account's pending data.
        UploadManager.getInstance().startUpload(AccountProxy.getInstance().getCurrentAccount());

        /**初始化联系人列表**/
        ContactPersonController controller = (ContactPersonController) ContactManager.getInstance().getCacheController();
        // Null arguments load the contact cache without a listener. dispatchPush looks contacts up
        // in this cache before it falls back to reloading.
        controller.load(null, null, null);

        ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl().load(null, null, null);

        // 重置检查更新的状态。
        UpdateChecker.checking = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 拉取用户信息
        AccountProxy.getInstance().fetchAccountDetail(new OnCompleteListener() {

            @Override
            public void onComplete(int statusCode, Object result) {

                // Only status 0 counts as success. On any other code, region visibility and the
                // EmptyHolder post wait for the next onStart or RefreshEvent, and the
                // manage-scheme check waits for the next onStart.
                if (statusCode == 0) {
                    Log.d(this.getClass().getSimpleName(), "获取用户信息成功");
                    DefaultModuleManager.getInstance().applyRegionVisibility();
                    EventBus.getDefault().post(new AccountProxy.EmptyHolder());

                    checkManageScheme();
                }
            }
        });

        // Lets propertyChange finish this screen when property_finish_home is fired.
        PropertyCenter.getInstance().addPropertyChangeListener(this);

        // 更新未读信息
        UnreadMessageCenter.requestUnReadNotification();

        // 获取存储权限
        requestStoragePermission();

        // 检测更新
        initDataSync();

        // Together with the tag-version check below, this refreshes local reference data on each
        // start.
        GeguaDataController.getInstance().scanGaguePersons();

        LabelingManager labelingManager = new LabelingManager();
        labelingManager.checkTagVersion();
        // the rule library that grades the readings, as current as the tags
        RuleDataController.getInstance().syncRules();

        // setup EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Shows the forum unread badge as soon as the screen starts; tab changes and refresh()
        // update it later.
        loadForumUnread();

        loadMedicationAlarms();

    }

    private void loadMedicationAlarms() {

        // Fetches the account's medications with its access token. Each emitted list is turned
        // into alarm clocks and handed to resetAlarms under the account id, so the scheduled
        // alarms follow the server list after every start.
        addSubscription(MedicationRepository.getInstance().searchMedications(AccountProxy.getInstance()
                .getCurrentAccount().getAccessToken())
                .subscribe(new CloudSubscriber(this) {

                    @Override
                    public void onNext(Object o) {
                        scheduleAlarms((List<Medication>) o);
                    }

                    public void scheduleAlarms(List<Medication> medications) {
                        MedicineAlarmManager.getInstance().resetAlarms(getApplicationContext(),
                                AccountProxy.getInstance().getCurrentAccount().getId(),
                                MedicationAlarmHelper.buildAlarmClocks(getApplicationContext(), medications,
                                        AccountProxy.getInstance().getCurrentAccount()));
                    }

                }));

    }

    // Returns early when the account's exts JSON holds a non-null manage_scheme. Otherwise,
    // including when exts is absent, it re-arms the info-dialog flag and opens ProfileActivity on
    // a health profile built from the access token and "_manage", 300 high, editable, in category
    // health.
    private void checkManageScheme() {

        Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
        JSONObject extsJSON = currentAccount.getExtsJSON();
        if (extsJSON != null) {
            if (extsJSON.has("manage_scheme") && !extsJSON.isNull("manage_scheme")) {
                return;
            }
        }

        // Re-arming lets showPerfectInfoDialog appear again; both of that dialog's buttons clear
        // the flag.
        AccountPreferences.getInstance().setShowInfoDialog(true);
        AccountPreferences.getInstance().resetInfoDialog();

        String constUserId = AccountProxy.getInstance().getCurrentAccount().getAccessToken();

        ProfileModel profileModel = new ProfileModel(constUserId, "_manage");

        profileModel.setTitle(getResources().getString(com.sellarel.mcloud.rafy.R.string.health_title));
        profileModel.setHeight(300);
        profileModel.setEditable(true);
        profileModel.setCategory("health");

        ProfileActivity.start(this, profileModel);
    }

    /**
     * 检测更新。
     */
    private void initDataSync() {
        // 检测版本更新
        UpdateChecker.checkUpdateOnce(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initUI() {
        // The root is inflated without a parent and then becomes the content view; initTabs
        // searches this same root for the tab host.
        View root = getLayoutInflater().inflate(com.sellarel.mcloud.rafy.R.layout.activity_maintabs, null);
        setContentView(root);

        Toolbar toolbar = (Toolbar) findViewById(R.id.cloud_toolbar);

        // The support action bar is hidden because this layout supplies its own toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().hide();
        }

        initTabs(root);
    }

    private void initTabs(View root) {
        tabHost = (FragmentTabHost) root.findViewById(android.R.id.tabhost);

        // Each tab's fragment is placed into realtabcontent by the support fragment manager.
        tabHost.setup(this, getSupportFragmentManager(), com.sellarel.mcloud.rafy.R.id.realtabcontent);

        tabWidget = tabHost.getTabWidget();
        // The divider is made transparent only on API 11 and later.
        if (CloudApplication.isSdkAtLeast(11)) {
            tabWidget.setDividerDrawable(android.R.color.transparent);
        }

        Bundle bundle = new Bundle();

        // Tabs are indexed in the order they are added: 0 home, 1 records, 2 settings. initialTab,
        // lastTab and previousTab all hold these indices.
        tabHost.addTab(createTabSpec(tabHost, "home_test", com.sellarel.mcloud.rafy.R.layout.indicator_home),
                HomeFragment.class, null);

        tabHost.addTab(createTabSpec(tabHost, "measure_data", com.sellarel.mcloud.rafy.R.layout.indicator_records),
                HomeRecordFragment.class, null);

        tabHost.addTab(createTabSpec(tabHost, "service", com.sellarel.mcloud.rafy.R.layout.indicator_mine),
                SettingFragment.class, null);

        // The first tab is selected before the listener is attached, so the initial selection
        // neither reloads unread counts nor moves lastTab off -1.
        tabHost.setCurrentTab(initialTab);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // Every tab change re-requests the forum unread count.
                loadForumUnread();

                // Example: with initialTab 0, a switch to tab 2 gives previousTab 0 and lastTab 2;
                // a later switch to tab 1 gives previousTab 2 and lastTab 1.
                if (lastTab == -1) {
                    previousTab = initialTab;
                }else {
                    previousTab = lastTab;
                }

                lastTab = tabHost.getCurrentTab();

                // A tab with id "measure" acts as a launcher: the selection is put back to
                // previousTab and CentreDetectionActivity starts, so the host does not stay on it.
                if (TextUtils.equals(tabId, "measure")) {
                    if (FrameworkFlags.verboseMode) {
                        ToastUtil.show(getApplicationContext(), "You click tab 'measure'.");
                        Log.i(null, "tabId:点击测量" + previousTab);
                    }

                    tabHost.setCurrentTab(previousTab);

                    CentreDetectionActivity.start(MainTabsActivity.this);

                } else {
                    Log.i(null, "tabId:" + lastTab);
                }

            }

        });
    }

    // Shows or hides the tab host view; a call made before initTabs has built the host is ignored.
    public void setTabsVisible(boolean visible) {
        if (tabHost == null)
            return;

        tabHost.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Public hook for other screens to re-request the forum unread badge.
    public void refresh() {
        loadForumUnread();
    }

    // The layout resource is inflated as the tab's indicator view, and key becomes the tab id that
    // the change listener receives.
    private TabHost.TabSpec createTabSpec(TabHost tabHost, String key, int drawableId) {
        View indicator = getLayoutInflater().inflate(drawableId, null);
        TabHost.TabSpec spec = tabHost.newTabSpec(key);
        spec.setIndicator(indicator);
        return spec;
    }

    // super is not called, so nothing, including fragment and view state, is written to outState
    // and the tabs are rebuilt fresh after recreation.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling: the forum fragment may consume the key first; otherwise two presses
        // within 3000 ms exit. Example: a press at t=10000 with lastBackPressTime 0 shows the
        // toast and records 10000; a press at 11500 is 1500 ms later and exits; a press at 14000
        // instead would be 4000 ms later and show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            long currentTime = System.currentTimeMillis();

            // 判断是否需要处理返回事件
            // 处理返回事件 true , 不处理 false
            if (HomeForumFragment.getInstance() != null && HomeForumFragment.getInstance().handleBackKey(keyCode)) {
                return true;
            }
            // The timestamp is reset only when the toast shows, so the 3000 ms window always
            // counts from the toast.
            if (currentTime - lastBackPressTime > 3000) {
                Toast.makeText(this, getString(com.sellarel.mcloud.rafy.R.string.press_again), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                // 退出应用
                CloudApplication.getInstance().exitApp(true);
                // After exitApp and finish, control still falls through to super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the HomeForumFragment instance when one exists, the same
        // instance that is asked first about back presses.
        if (HomeForumFragment.getInstance() != null) {
            HomeForumFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    // Dialog built by showPerfectInfoDialog. Keeping a reference stops repeat calls from stacking
    // dialogs and lets onDestroy dismiss it so the window does not leak.
    AlertDialog infoDialog;

    @Override
    protected void onDestroy() {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }

        // Activity被销毁时，重置检查更新的状态。
        UpdateChecker.checking = false;

        super.onDestroy();

        // Unregistering here pairs with the registrations made in onStart, so no events reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String key = event.getPropertyName();

        // Any other property name is ignored.
        if (key.equals("property_finish_home")) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent refreshEvent) {
        // Re-fetches modules and the account after a RefreshEvent. Unlike onStart, the callback
        // applies region visibility and posts EmptyHolder whatever the status, and it does not run
        // the manage-scheme check.
        DefaultModuleManager.getInstance().refreshModulesFromServer(this, FrameworkFlags.verboseMode);
        AccountProxy.getInstance().fetchAccountDetail(new OnCompleteListener() {

            @Override
            public void onComplete(int statusCode, Object result) {
                DefaultModuleManager.getInstance().applyRegionVisibility();
                EventBus.getDefault().post(new AccountProxy.EmptyHolder());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexEvent indexEvent) {

        // The record lookup for the event's index runs on the io scheduler and the result is
        // handled on the main thread, so the cache query does not block the UI.
        rx.Observable.just(Integer.valueOf(indexEvent.getIndex()))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(pos -> RecordCache.queryForRecordId(pos))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(record -> {
                            FrameworkLog.logError(HomeFragment.class.getSimpleName(), "opened!");
                            // The detail screen opens through the DCG1 measure module only when
                            // that module is registered; otherwise the record is dropped without a
                            // message.
                            if (MeasureFactory.getModuleByType(DeviceType2.DCG1) != null) {
                                MeasureFactory.getModuleByType(DeviceType2.DCG1).toSingleDetail(this, record.getMeasureUID(), false);
                            }
                        }, error -> {
                            // 点击进入查询未匹配数据时
                            ToastUtil.show(this, "数据查询失败，请稍后再试...");
                        }
                );
    }

    // Progress dialog for the service-data request in the EventFeedback handler; cleared in
    // onCompleted.
    private CustomDialogProgress progressDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventFeedback eventFeedback) {
        // With a remark already present, the feedback screen opens at once. Without one, the
        // service is fetched first and its formatted title is used as the remark.
        if (eventFeedback.getRemark() != null) {
            SettingFeedBackActivity.start(eventFeedback.getContext(), eventFeedback.getHint(), eventFeedback.getReply(), eventFeedback.getNote(), eventFeedback.getRemark());
        } else {
            progressDialog = new CustomDialogProgress(eventFeedback.getContext(), "加载中，请稍后");
            addSubscription(ServiceApiController.getServiceData(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), eventFeedback.getServiceId())
                    .subscribe(new ResultDispatchSubscriber(eventFeedback.getContext(), progressDialog) {
                        @Override
                        public void onNext(Object o) {
                            handleServiceInfo((ServiceInfo) o);
                        }

                        private void handleServiceInfo(ServiceInfo serviceInfo) {
                            // A null service info opens no screen.
                            if (serviceInfo != null) {
                                SettingFeedBackActivity.start(eventFeedback.getContext(), eventFeedback.getHint(), eventFeedback.getReply(), eventFeedback.getNote(), eventFeedback.formatStatus(serviceInfo.getTitle()));
                            }
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            // Drops the dialog reference once the request completes; the
                            // subscriber was given the same dialog when it was created.
                            progressDialog = null;
                        }
                    }));
        }
    }

    // Debug entry point: does nothing unless verboseMode is on and an account exists, then logs
    // its inputs and tries to show the info dialog.
    public void devOnShow(View view) {
        if (!FrameworkFlags.verboseMode) {
            return;
        }
        if (AccountProxy.getInstance().getCurrentAccount() == null) {
            return;
        }
        Log.d("MaintabActivity", "devOnShow-->isShowDialog:" + AccountPreferences.getInstance().isPerfectVersionUnset() + ",isInfoComplete:" + AccountProxy.getInstance().isInfoComplete() + ",isNetArrived:" + NetworkUtils.isNetworkAvailable(this));
        showPerfectInfoDialog();
    }

    private void showPerfectInfoDialog() {

        // Returns while the dialog is already up, so repeated calls never stack a second one.
        if (infoDialog != null && infoDialog.isShowing()) {
            return;
        }

        if (AccountProxy.getInstance().getCurrentAccount() == null) {
            return;
        }


        boolean isShowDialog = AccountPreferences.getInstance().isShowInfoDialog();
        boolean isInfoComplete = AccountProxy.getInstance().isInfoComplete();
        boolean isNetArrived = NetworkUtils.isNetworkAvailable(this);

        Log.d(getClass().getSimpleName(), "isShowDialog:" + isShowDialog + ",isInfoComplete:" + isInfoComplete + ",isNetArrived:" + isNetArrived);

        if (FrameworkFlags.verboseMode) {
            Toast.makeText(this, "账号完整度：" + isInfoComplete + ",isShow:" + isShowDialog, Toast.LENGTH_LONG).show();
        }

        // The dialog needs all three: the flag armed by checkManageScheme, incomplete account
        // info, and a network connection. If any one fails, nothing is shown and the flag stays
        // set for a later call.
        if (isShowDialog && !isInfoComplete && isNetArrived) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(com.sellarel.mcloud.rafy.R.string.alert_title);
            builder.setMessage(getString(com.sellarel.mcloud.rafy.R.string.perfect_setting_data));
            builder.setPositiveButton(getString(com.sellarel.mcloud.rafy.R.string.perfect_now), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons clear the flag, so either choice suppresses the dialog until
                    // checkManageScheme re-arms it.
                    AccountPreferences.getInstance().setShowInfoDialog(false);
                    Intent intent = new Intent(MainTabsActivity.this, SettingPersonalInfoActivity.class);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(com.sellarel.mcloud.rafy.R.string.perfect_after), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountPreferences.getInstance().setShowInfoDialog(false);
                }
            });

            infoDialog = builder.create();
            // Back presses and outside touches cannot dismiss the dialog, so the user has to pick
            // one of the two buttons.
            infoDialog.setCancelable(false);
            infoDialog.setCanceledOnTouchOutside(false);
            infoDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * 申请存储权限
     */
    private void requestStoragePermission() {
        // onRequestPermissionsResult matches permission names rather than this request code.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(getClass().getSimpleName(), "WRITE_EXTERNAL_STORAGE not authorized");

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    34);

        } else {
            Log.d(getClass().getSimpleName(), "WRITE_EXTERNAL_STORAGE has been authorized");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Walks permissions and grantResults in step; each index of the two arrays describes the
        // same permission.
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // 存储权限授予后启动守护
                    DaemonManager.getInstance().ensureRunning();
                }
            }
        }
    }

    private void dispatchPush(CloudPush cloudPush) {
        // The push's intent type selects the branch below; any value without a case is ignored.
        int intentType = PushNotifier.getIntentType(cloudPush);

        // Built before the switch from the push's extra object, because the service-message, reply
        // and process branches all read it.
        final ServiceMessage message = new ServiceMessage(cloudPush.getExtraObject());

        Log.i(AccountProxy.TAG, "处理通知栏跳转：" + intentType);

        switch (intentType) {

            case 262:
                // The absolute URL is the server base URL, then /push/, then the push's open URL.
                String absoluteUrl = EnvironmentConfig.getServerUrl() + "/push/" + cloudPush.getOpenUrl();

                Log.d(AccountProxy.class.getSimpleName(), "open_url:" + cloudPush.getOpenUrl() + " real:" + absoluteUrl);

                PushDialogActivity.start(getBaseContext(), cloudPush.getTitle(), absoluteUrl);

                break;

            case 265:
                // Opens the push dialog with only the title and the boolean flag, without a URL.
                PushDialogActivity.start(getBaseContext(), cloudPush.getTitle(), true);

                break;

            case 258:
                // Opens the notification screen.
                NotifyActivity.start(this);

                break;

            case 267:
                // Opens the friend screen.
                startActivity(new Intent(this, ActivityFriend.class));
                break;

            case 257: {

                // Without a signed-in account the push is dropped.
                Account account = AccountProxy.getInstance().getCurrentAccount();
                if (account == null) {
                    return;
                }

                long serviceId = cloudPush.getServiceId();
                final long targetId = cloudPush.getTargetId();
                // A service id of 0 targets a contact chat; any other id targets the subscription
                // chat for that service.
                if (serviceId == 0L) {

                    /**
                     * 本地存在该联系人则直接跳转，否则加载联系人列表，加载完毕后再跳转。
                     */
                    // 更新联系人列表
                    ContactPerson cp = ContactPersonDao.findByContactId(account, targetId);
                    // A contact already in the local cache opens at once. Otherwise the contact
                    // list is reloaded and looked up once more; a failed load or a still-missing
                    // contact opens nothing.
                    if (cp != null) {
                        ChatRoomActivity.start(this, cp);
                    } else {
                        ContactPersonController contactPersonController = (ContactPersonController) ContactManager.getInstance().getCacheController();
                        contactPersonController.load(null, null, new TaskListener() {

                            @Override
                            public void onPostExecute(int taskId, TaskResult taskResult) {
                                super.onPostExecute(taskId, taskResult);
                                // Only result code 0 leads to the second lookup.
                                if (taskResult.getCode() == 0) {
                                    ContactPerson cp = ContactPersonDao.findByContactId(account, targetId);
                                    if (cp != null) {
                                        ChatRoomActivity.start(MainTabsActivity.this, cp);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    /**
                     * 如果该用户在服务列表中
                     */
                    com.sellarel.mcloud.data.bean.dbtable.Subscribe sub = SubscribeStore.findSubscribe(account, serviceId);
                    if (sub != null) {
                        ChatRoomActivity.start(this, sub);
                    } else {
                        // A fresh controller bound to the account reloads the subscription list,
                        // and that list is searched once more after the load.
                        SubscribeListController controller = new SubscribeListController();
                        controller.setAccount(account);
                        controller.load(null, null, new TaskListener() {

                            @Override
                            public void onPostExecute(int taskId, TaskResult taskResult) {
                                super.onPostExecute(taskId, taskResult);
                                if (taskResult.getCode() == 0) {
                                    com.sellarel.mcloud.data.bean.dbtable.Subscribe sub = SubscribeStore.findSubscribe(account, serviceId);
                                    if (sub != null) {
                                        ChatRoomActivity.start(MainTabsActivity.this, sub);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            }

            case 261: {

                // Same lookups as the chat branch above, except that a known contact opens the
                // message session list instead of a single chat.
                Account account = AccountProxy.getInstance().getCurrentAccount();
                if (account == null) {
                    return;
                }
                long serviceId = cloudPush.getServiceId();
                final long guid = cloudPush.getTargetId();

                if (serviceId == 0L) {

                    /**
                     * 本地存在该联系人则直接打开会话列表，否则加载联系人列表，加载完毕后再跳转。
                     */
                    boolean contained = ContactPersonDao.findByContactId(account, guid) != null;
                    if (contained) {
                        MessageSessionActivity.start(MainTabsActivity.this, 4096, null);
                    } else {
                        ContactPersonController contactPersonController = (ContactPersonController) ContactManager.getInstance().getCacheController();
                        contactPersonController.load(null, null, new TaskListener() {

                            @Override
                            public void onPostExecute(int taskId, TaskResult taskResult) {

                                // Returns before doing anything if the activity is finishing by
                                // the time the contact load ends.
                                if (isFinishing()) {
                                    return;
                                }

                                super.onPostExecute(taskId, taskResult);
                                if (taskResult.getCode() == 0) {
                                    boolean contained = ContactPersonDao.findByContactId(account, guid) != null;
                                    if (contained) {
                                        MessageSessionActivity.start(MainTabsActivity.this, 4096, null);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    /**
                     * 如果该用户在服务列表中
                     */
                    com.sellarel.mcloud.data.bean.dbtable.Subscribe sub = SubscribeStore.findSubscribe(account, serviceId);
                    // Service pushes open the subscription chat, the same as in the chat branch.
                    if (sub != null) {
                        ChatRoomActivity.start(this, sub);
                    } else {
                        SubscribeListController controller = new SubscribeListController();
                        controller.setAccount(account);
                        controller.load(null, null, new TaskListener() {

                            @Override
                            public void onPostExecute(int taskId, TaskResult taskResult) {
                                super.onPostExecute(taskId, taskResult);
                                if (taskResult.getCode() == 0) {
                                    com.sellarel.mcloud.data.bean.dbtable.Subscribe sub = SubscribeStore.findSubscribe(account, serviceId);
                                    if (sub != null) {
                                        ChatRoomActivity.start(MainTabsActivity.this, sub);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            }
            // Loads the service named in the message, copies the message's title and message-exist
            // flag onto it, and opens the service main screen.
            case 263:

                // 服务消息会话
                addSubscription(ServiceApiController.getServiceData(AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
                                                      message.getServiceId()).subscribe(new ProgressSubScribe(this) {
                    @Override
                    public void onNext(Object o) {
                        handleServiceInfo((ServiceInfo) o);
                    }

                    private void handleServiceInfo(ServiceInfo serviceInfo) {
                        // The base handler also receives the service info before it is changed
                        // here.
                        super.onNext(serviceInfo);
                        serviceInfo.setTitle(message.getTitle());
                        serviceInfo.setMessageExist(message.getMessageExist());
                        ServiceMainActivity.start(MainTabsActivity.this, AccountProxy.getInstance().getCurrentAccount(), serviceInfo);
                    }
                }));


                break;
            case 264:

                // Only service replies open the message detail; other messages of this type are
                // ignored.
                if (message.isServiceReply()) {
                    MessageDetailActivity.startWithTitle(this, AccountProxy.getInstance().getCurrentAccount(), message.getServiceId(), message.getMessageId(), message.getTypeName());
                }
                break;
            case 266:
                // The message handles itself.
                message.process();
                break;
            case 260:
                Log.d(AccountProxy.class.getSimpleName(), "call:点击通知栏后，推送登陆失效校验");
                // Posts a LoginEvent built from the current account so that subscribers re-check
                // whether the login is still valid.
                EventBus.getDefault().post(AccountProxy.LoginEvent.createFromCurrent());
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BridgeEvent bridgeEvent) {
        // A BridgeEvent closes this screen.
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServiceMessage message) {
        // Null messages are ignored.
        if (message == null) {
            return;
        }

        if (FrameworkFlags.verboseMode) {
            ToastUtil.show(getBaseContext(), "Receive service push:[" + " type:" + message.getMsgType() + ",serviceId:" + message.getServiceId() + " ]");
        }

        // Every service message posts ExitEvent; the toast above only appears in verbose mode.
        EventBus.getDefault().post(new ExitEvent());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent orderTypeEvent) {
        // An order-type change only re-fetches the account detail, with no callback.
        AccountProxy.getInstance().fetchAccountDetail();
    }


    // ====== Home电子论坛模块 ======

    private void loadForumUnread() {
        // Requests the unread count of the wenda home module with the current access token and
        // shows it on the forum badge.
        addSubscription(HomeModuleApi
                .fetchHomeModule(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), "wenda").subscribe(new CloudSubscriber(this) {

                    @Override
                    public void onNext(Object o) {
                        handleUnreadCount((UnreadCount) o);
                    }

                    private void handleUnreadCount(UnreadCount unreadCount) {
                        // A null result leaves the badge as it is.
                        if (unreadCount == null) {
                            return;
                        }
                        // The dot is searched across the whole activity view tree, which includes
                        // the tab indicators; if it is not found, nothing changes.
                        TextView textView = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.indicator_forum_dot);
                        if (textView != null) {
                            int count = unreadCount.getUnreadCount();
                            // Example: a count of 5 shows the dot with the text 5, while 0 or any
                            // negative count hides it.
                            if (count > 0) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText("" + count);
                            } else {
                                textView.setVisibility(View.GONE);
                            }

                        }
                    }


                }));
    }
}

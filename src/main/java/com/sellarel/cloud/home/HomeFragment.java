/*
 * Drives the home screen. It shows the account's first subscribed service with three quick-service
 * tiles, a grid of entries, a popup ad and a message feed, and sends taps on them to other
 * screens. On each onStart, loadServices emits the cached service and then the network result
 * through handleServices, while loadMessageList refreshes the feed from the server or from the
 * local cache. The fields currentService, serviceList and pendingRefresh are shared between these
 * paths: handleServices sets pendingRefresh, and refreshEntries consumes it when the service
 * stream ends, loading the entry grid and the ad. EventBus events show the chat badge, mark the
 * cached service stale or open a service page, and the presenter calls back into showAd,
 * showDetail, showEmpty and showError.
 */
package com.sellarel.cloud.home;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.badgeview.BadgeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.archive.RecordReportActivity;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.home.adapter.AdvertisementAdapter;
import com.sellarel.cloud.home.adapter.HomeMessageAdapter;
import com.sellarel.cloud.home.bean.HomeMessage;
import com.sellarel.cloud.home.bean.HomeMessageList;
import com.sellarel.cloud.home.bean.ListItem;
import com.sellarel.cloud.home.contract.HomeCallback;
import com.sellarel.cloud.home.contract.HomeContract;
import com.sellarel.cloud.home.presenter.HomeServicePresenter;
import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.bean.HisDoctor;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.cloud.hospital.patient.HisPatientActivity;
import com.sellarel.cloud.hospital.register.HisRegisterSearchActivity;
import com.sellarel.cloud.hospital.register.HisRegisterServiceActivity;
import com.sellarel.cloud.hospital.sheet.HisSheetActivity;
import com.sellarel.cloud.karte.ui.KarteActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.extraneal.ExtranealRecipeActivity;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealRecipeItem;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealSyncController;
import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.cloud.setting.SettingPersonalInfoActivity;
import com.sellarel.cloud.subscribe.DoctorInvitationActivity;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.cache.CacheDataDao;
import com.sellarel.mcloud.cache.CacheDataStore;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.event.ServiceMessage;
import com.sellarel.mcloud.kidney.databinding.HomeServiceBinding;
import com.sellarel.mcloud.kidney.databinding.LinearContainerBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.medication.ActivityMedicationMain;
import com.sellarel.questionnaire.QuestionnaireEditActivity;
import com.sellarel.subscribe.MessageDetailActivity;
import com.sellarel.subscribe.ServiceDoctorTalkDetailActivity;
import com.sellarel.subscribe.ServiceIntroActivity;
import com.sellarel.subscribe.ServiceMainActivity;
import com.sellarel.subscribe.ServiceWebActivity;
import com.sellarel.subscribe.SubscribedServiceActivity;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.event.EmptyEvent;
import com.sellarel.subscribe.event.ResultEvent;
import com.sellarel.subscribe.event.HomeLaidOutEvent;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.KeyValue;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;

import rx.Observable;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides the fragment lifecycle, it receives presenter callbacks through HomeContract.View2 and
 * message-tap callbacks from HomeMessageAdapter through HomeCallback (onModuleLoaded). Its own
 * onClick is empty, because every view gets its own lambda or anonymous listener.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeContract.View2, HomeCallback {

    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance and
     * then reused when the view is created again.
     */
    private View rootView;
    private HomeServiceBinding binding;    // 数据绑定
    /**
     * Assigned only when the message adapter builds its header view, so it stays null until the
     * list first lays out its header.
     */
    private LinearContainerBinding headerBinding;
    /**
     * Created once in onViewCreated and kept when the view is recreated, so the feed data and its
     * single header survive. Data index i sits at adapter position i + 1 because of that header.
     */
    private HomeMessageAdapter adapter;
    /**
     * A new presenter is made and attached on every onViewCreated, and detached in onDestroyView.
     */
    private HomeServicePresenter presenter;

    /**
     * Set by EmptyEvent, or by refreshServiceChanged when the first service id has changed.
     * readCachedServices consumes and clears it, and then emits an empty list instead of the
     * cached service. The stale cache is therefore not drawn; the empty state shows until the
     * network result arrives.
     */
    private boolean serviceUpdated;    // 服务是否有更新
    /**
     * Created in onViewCreated; binding it to the chat icon shows the red dot and unbinding
     * removes it.
     */
    private BadgeView badgeView;
    /**
     * The raw list from the server, assigned inside fetchServiceDetails. Only element 0 is used:
     * for its menu, its categories and the cache.
     */
    private List<ServiceInfo> serviceList;
    /**
     * Null until handleServices first receives a non-empty list. openServiceIntro,
     * openSubscribeService, showError and the chat event check for null before using it.
     */
    private ServiceInfo currentService;    // 当前选择的服务
    /**
     * Set when a non-empty service result is shown, cleared in refreshEntries and when the account
     * has no services.
     */
    private boolean pendingRefresh;    // 等待更新服务
    /**
     * Set in onResume and not cleared in this class, so OrderTypeEvent is ignored only until the
     * fragment has resumed once.
     */
    private boolean resumed = false;

    private boolean noServices;
    /**
     * Built lazily by showEntryGrid on first use; later calls only swap its items.
     */
    private AdvertisementAdapter entryAdapter;

    /**
     * Placeholders for tiles that are not enabled, indexed by tile position 0 to 2 in the same
     * order as the consult, subscribe and service views in showQuickServices.
     */
    private static int[] inactiveIcons = new int[]{
            R.drawable.home_noconsout,
            R.drawable.home_noorder,
            R.drawable.home_nopackage
    };
    /**
     * Placeholders for enabled tiles, in the same tile order as inactiveIcons.
     */
    private static int[] activeIcons = new int[]{
            R.drawable.home_consout,
            R.drawable.home_order,
            R.drawable.home_package
    };

    /**
     * Inflates the layout and sets up the list only on the first call. Later calls return the
     * cached root after detaching it from its old parent, because a view attached to one parent
     * cannot be added to another. EventBus registration is guarded, since this method can run
     * several times and EventBus rejects a second register of the same subscriber. The matching
     * unregister is in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            // 初始化fragment的根布局
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_main_home_cloud, container, false);
            rootView = binding.getRoot();

            binding.rvHomeMsg.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
            // The divider is 2dp tall and light gray with no side insets, and it is not drawn
            // after the last message.
            DividerDecoration divider = new DividerDecoration(Color.parseColor("#F7F7F7"), DensityUtil.dpToPxInt(getContext(), 2.0f), 0, 0);
            divider.setDrawLastItem(false);
            binding.rvHomeMsg.addItemDecoration(divider);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    /**
     * Wires the click handlers, creates and attaches a fresh presenter, builds the message adapter
     * and its header only once, and hooks pull-to-refresh to loadMessageList. It relies on
     * binding, which onCreateView has already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An 8 by 8 red dot badge. It stays unbound until showServices finds unread messages or a
        // matching chat ServiceMessage arrives.
        badgeView = com.allenliu.badgeview.BadgeFactory.create(getActivity()).setWidthAndHeight(8, 8).setBadgeBackground(Color.parseColor("#FB3E3E"));
        // 跳到服务介绍页
        binding.ivServiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServiceIntro(currentService);
            }
        });

        // 跳转我的服务页
        binding.tvServiceAll.setOnClickListener(v -> {
            // The current account is read at click time, so a later account switch is picked up.
            Account account = AccountProxy.getInstance().getCurrentAccount();
            SubscribedServiceActivity.start(getContext(), account);
        });
        // The empty-state image leads to the same subscribed-services page as the "all services"
        // link.
        binding.ivServiceEmpty.setOnClickListener(v -> SubscribedServiceActivity.start(getContext(), AccountProxy.getInstance().getCurrentAccount()));

        // 跳到最近记录选择页
        binding.ivChatDoctor.setOnClickListener(v -> {
            // clear badge numbers
            badgeView.unbind();
            ServiceInfo service = CollectionUtil.isEmpty(serviceList) ? null : serviceList.get(0);
            Account account = AccountProxy.getInstance().getCurrentAccount();
            RecentRecordPickerActivity.start(getActivity(), 0);
        });

        // 打开就诊人页面
        binding.ivToolbarShare.setVisibility(View.VISIBLE);
        // Opens the patient page for the current account, looked up at click time.
        binding.ivToolbarShare.setOnClickListener(v -> {
            Account account = AccountProxy.getInstance().getCurrentAccount();
            HisPatientActivity.start(v.getContext(), account, 1001);
        });

        // Attached here and detached in onDestroyView, so presenter callbacks are paired with the
        // lifetime of the view.
        presenter = new HomeServicePresenter();
        presenter.attachView(this);

        // The header is added only when the adapter is first created. Adding it on every view
        // recreation would stack duplicate headers.
        if (adapter == null) {
            adapter = new HomeMessageAdapter(getContext(), this);
            adapter.setNotifyOnChange(true);

            // onBindView is empty, so the header content is only what its inflated layout draws.
            adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    headerBinding = DataBindingUtil
                            .inflate(LayoutInflater.from(parent.getContext()), R.layout.fragment_main_home_cloud_header, parent, false);
                    return headerBinding.getRoot();
                }

                @Override
                public void onBindView(View headerView) {

                }
            });
        }
        // Pull-to-refresh reloads the feed. The spinner is turned off in loadMessageList's
        // doOnNext, which runs only when a result arrives.
        binding.rvHomeMsg.setRefreshListener(this::loadMessageList);
        binding.rvHomeMsg.setAdapter(adapter);
    }

    /**
     * Does nothing when no service is loaded, so tapping the icon in the empty state has no
     * effect.
     */
    private void openServiceIntro(ServiceInfo service) {
        if (service != null) {
            ServiceIntroActivity.start(getContext(), AccountProxy.getInstance().getCurrentAccount(), service.getServiceId(), true);
        }
    }

    /**
     * Scales the service header to the screen width. For example, at 1080px wide the icon is 144px
     * square (1080 × 0.134 = 144.72, truncated), the background is 238px tall (1080 × 0.221) and
     * the wrap view is 118px tall (1080 × 0.11). The casts require the icon's parent to be a
     * LinearLayout and the other two views' parents to be RelativeLayouts.
     */
    private void resizeParams_icons() {
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) binding.ivServiceIcon.getLayoutParams();
        int iconSize = (int) (DensityUtil.getDisplayMetrics(getContext()).widthPixels * 0.134f);
        iconParams.width = iconSize;
        iconParams.height = iconSize;
        binding.ivServiceIcon.setLayoutParams(iconParams);

        // 背景与服务内容顶部对齐，上边距为图标的一半
        RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) binding.ivCombinedShape.getLayoutParams();
        // Aligning to the top of the service content and padding by half the icon puts the
        // background's visible top at the icon's midline. With a 144px icon the padding is 144 >>
        // 1 = 72px.
        backgroundParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ll_service_content);
        backgroundParams.height = (int) (DensityUtil.getDisplayMetrics(getContext()).widthPixels * 0.221f);
        binding.ivCombinedShape.setPadding(0, iconSize >> 1, 0, 0);
        binding.ivCombinedShape.setLayoutParams(backgroundParams);

        RelativeLayout.LayoutParams wrapParams = (RelativeLayout.LayoutParams) binding.vWrapShape.getLayoutParams();
        wrapParams.height = (int) (DensityUtil.getDisplayMetrics(getContext()).widthPixels * 0.11f);
        binding.vWrapShape.setLayoutParams(wrapParams);
    }

    /**
     * Undoes what onCreateView and onViewCreated set up: it detaches the presenter, clears the
     * badge and unregisters from EventBus. The next onCreateView registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
        badgeView.unbind();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Marks the fragment as resumed, which lets OrderTypeEvent through from now on.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 首页加载
     */
    private void loadServices() {
        // concat subscribes to the network source only after the cache source completes, so
        // handleServices first draws the cached service (or nothing) and then redraws with the
        // fresh one. refreshEntries runs once, on completion or on error, and reads whatever
        // pendingRefresh the last handleServices call left behind.
        addSubscription(
                Observable.concat(
                        Arrays.asList(
                                readCachedServices().compose(SchedulerTransformer.schedulerTransformer()),
                                fetchServiceDetails().compose(SchedulerTransformer.schedulerTransformer()))
                )
                        .subscribe(new ServiceResultSubscriber<List<ServiceInfo>>(getContext()) {
                            @Override
                            public void onNext(List<ServiceInfo> services) {
                                handleServices(services);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A failed fetch still resolves the entry area: entries load if
                                // the cached emission set pendingRefresh, and are hidden
                                // otherwise.
                                refreshEntries();
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                refreshEntries();
                            }
                        })
        );
    }

    /**
     * Consumes pendingRefresh, so one finished service stream triggers at most one entry load and
     * one ad request. Example: the cache emits a service, so pendingRefresh is true and the
     * network then fails; onError arrives here, the flag is cleared and entries and the ad load
     * for the cached service. With no service shown, the entry grid is hidden instead.
     */
    private void refreshEntries() {
        // 判断是否有加载首页入口
        if (pendingRefresh) {
            pendingRefresh = false;
            loadHomeEntries();

            // loadAd may return null, for example when no ad request is made; only a real
            // subscription is tracked.
            Subscription sub = presenter.loadAd(currentService);
            if (sub != null) {
                addSubscription(sub);
            }
        } else {
            hideEntries();
        }
    }

    /**
     * 从缓存中读取数据
     */
    Observable<List<ServiceInfo>> readCachedServices() {
        // Reads the single ServiceInfo JSON that fetchServiceDetails stores under "service_list"
        // for this account id. It turns that into a list of zero or one element. The list is empty
        // when nothing is stored, when the JSON fails to parse, or when serviceUpdated was set.
        // The log line records which scheduler thread the map runs on.
        return CacheDataStore
                .read(AccountProxy.getInstance().getCurrentAccount().getId(), "service_list")
                .map(data -> data == null ? null : data.getString())
                .map(json -> {
                    Log.i("service_list", "thread=" + Thread.currentThread().getName());
                    List<ServiceInfo> list = new ArrayList<ServiceInfo>();
                    if (serviceUpdated) {    // 服务有更新重新加载页面
                        serviceUpdated = false;
                    } else {
                        if (TextUtils.isEmpty(json)) {
                            return list;
                        }

                        Gson gson = new Gson();
                        try {
                            // The cache holds one serialized ServiceInfo, not a list, matching the
                            // gson.toJson(service) write in fetchServiceDetails. A parse failure
                            // is printed and leaves the list empty, so handleServices shows the
                            // empty state.
                            ServiceInfo s = gson.fromJson(json, new TypeToken<ServiceInfo>() {
                            }.getType());
                            list.add(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return list;
                });
    }

    /**
     * 拉取服务
     */
    Observable<List<ServiceInfo>> fetchServiceDetails() {
        // Fetches the "normal" service list, then the menu of its first service, marks which of
        // that service's first three categories appear in the menu, caches the first service, and
        // emits a one-element list. Both loadServices and refreshServiceChanged use this chain,
        // and every step runs off the main thread under the caller's scheduler.
        return ServiceApiController
                .getServiceList("normal", AccountProxy.getInstance().getCurrentAccount().getAccessToken())
                .flatMap(list -> {
                    // Stored before any filtering, so serviceList.get(0) in the next steps and in
                    // the UI is the same object that is cached and shown.
                    serviceList = list;
                    // With no subscribed services, pendingRefresh is cleared and the cached
                    // service is deleted, so the next launch does not draw a service that no
                    // longer exists.
                    if (list.size() == 0) {
                        pendingRefresh = false;
                        CacheDataDao.delete(AccountProxy.getInstance().getCurrentAccount().getId(), "service_list");
                        return null;
                    }
                    ServiceApiController apiController = new ServiceApiController();
                    // Only the first service's menu is requested; any other services in the list
                    // are not shown on this screen.
                    return apiController.getServiceMenu2(AccountProxy.getInstance().getCurrentAccount()
                            .getAccessToken(), list.get(0).getServiceId());
                })
                .map(newList -> {
                    // Each menu entry's category is a comma-separated list of names. Copies of the
                    // first three categories are the candidates, and a candidate is removed when
                    // matched, so each name is enabled at most once and the scan stops at three.
                    // Example: categories [A,B,C,D] and menu ["B,X", "A"]. Scanning backwards, "A"
                    // enables A, then "X" matches nothing and "B" enables B, giving [A,B]. D is
                    // never a candidate.
                    if (null != newList && newList.size() != 0) {
                        // 筛选服务图标
                        ServiceInfo service = serviceList.get(0);
                        List<ServiceInfo.ServiceCategory> categories = new ArrayList<>();
                        List<ServiceInfo.ServiceCategory> cts = service.getCategories();
                        // Fixed at three to match the three tiles, so the service needs at least
                        // three categories here and in showQuickServices.
                        int size = 3;
                        for (int i = 0; i < size; i++) {
                            categories.add(cts.get(i));
                        }
                        List<ServiceInfo.ServiceCategory> data = new ArrayList<>();
                        data.addAll(categories);
                        ArrayList<String> enables = new ArrayList<>(3);
                        // The scan runs from the last entry and the last name, so enables ends up
                        // in reverse menu order. This does not matter, because showQuickServices
                        // only tests membership with contains.
                        for (int k = newList.size() - 1; k >= 0; k--) {
                            String[] ts = newList.get(k).getCategory().split(",");
                            for (int j = ts.length - 1; j >= 0; j--) {
                                String t = ts[j];
                                for (ListIterator<ServiceInfo.ServiceCategory> it = data.listIterator(); it.hasNext(); ) {
                                    ServiceInfo.ServiceCategory sc = it.next();
                                    if (t.equals(sc.getName())) {
                                        enables.add(t);
                                        it.remove();
                                        if (enables.size() == 3) {
                                            service.setEnabledCategories(enables);
                                            return serviceList;
                                        }
                                    }
                                }
                            }
                        }
                        service.setEnabledCategories(enables);
                        return serviceList;
                    }
                    // 所有的服务均没有开通
                    Account account = AccountProxy.getInstance().getCurrentAccount();
                    // An empty menu still keeps the service on screen, but with no enabled
                    // categories, so every tile that is not fixed shows its inactive icon and
                    // toast. The cache entry is also removed.
                    CacheDataDao.delete(account.getId(), "service_list");
                    ServiceInfo service = serviceList.get(0);
                    service.setEnabledCategories(Collections.emptyList());
                    return serviceList;
                })
                .map(newList -> {
                    // Serializes the first service, deletes the old "service_list" row and writes
                    // the new one for this account, then emits just that service. A failure while
                    // writing is printed and ignored, so the UI still gets the service even if the
                    // cache is stale.
                    if (null != newList && newList.size() != 0) {
                        ServiceInfo service = newList.get(0);
                        List<ServiceInfo> list = new ArrayList<>();
                        Gson gson = new Gson();
                        list.add(service);
                        try {
                            Log.i("service_list", "thread=" + Thread.currentThread().getName());
                            String ret = gson.toJson(service);
                            Account account = AccountProxy.getInstance().getCurrentAccount();
                            boolean isDeleteAccess = CacheDataDao.delete(account.getId(), "service_list");
                            boolean isWriteAccess = CacheDataDao.write(
                                    account.getId(), "service_list",
                                    ret.getBytes("UTF-8"));
                            Log.i("service_list", "isDeleteAccess=" + isDeleteAccess);
                            Log.i("service_list", "isWriteAccess=" + isWriteAccess);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return list;
                    } else {
                        // A null or empty list also clears the cache, so readCachedServices finds
                        // nothing next time.
                        Account account = AccountProxy.getInstance().getCurrentAccount();
                        CacheDataDao.delete(account.getId(), "service_list");
                    }
                    return null;
                });
    }

    /**
     * 处理已拉取服务显示
     */
    private void handleServices(List<ServiceInfo> services) {
        // Receives both the cached and the network emission. An empty or null list shows the empty
        // state; otherwise the first service becomes currentService before showServices runs,
        // because showServices reads the badge count from currentService.
        noServices = services == null || services.isEmpty();
        if (noServices) {
            showEmptyState();
        } else {
            currentService = services.get(0);
            showServices(services);
            // Set only after a non-empty list has been drawn; refreshEntries consumes it when the
            // service stream ends.
            pendingRefresh = true;
        }
    }

    /**
     * Clears the collapsed-toolbar title, swaps the service block for the empty image, and posts
     * HomeLaidOutEvent. Listeners are told the layout is final even though no entry grid will
     * load.
     */
    private void showEmptyState() {
        binding.vSplitLine.setVisibility(View.GONE);
        binding.tvHideServiceName.setText("");
        setServiceVisibility(false);
        EventBus.getDefault().post(new HomeLaidOutEvent());
    }

    /**
     * Expects currentService to be set already, since the badge below reads it rather than the
     * parameter. Marks the displayed service as not applying ("N").
     */
    private void showServices(List<ServiceInfo> services) {
        // Makes the service block visible first and then resizes it, so the size calculations act
        // on views that are shown.
        binding.vSplitLine.setVisibility(View.VISIBLE);

        ServiceInfo service = services.get(0);
        // The service object is shared with serviceList and currentService, so this change is seen
        // through them as well.
        service.setApplying("N");

        ImageLoader.displayImage(service.getAvatar(), binding.ivServiceIcon);
        setServiceVisibility(true);
        resizeParams_icons();
        updateIconSizes();

        // 计算淡入淡出透明度
        float hideInAlpha = Math.abs(binding.ablAppBarLayout.getY())
                / ((binding.ctlBannerContainer.getMeasuredHeight() - binding.tlCloudToolbar.getMeasuredHeight()) * 1.0f);
        // The collapsed title fades in as the app bar scrolls up: alpha = |app bar y| / (banner
        // height − toolbar height), capped at 1. Example: y = −150, banner 600 and toolbar 150
        // give 150 / 450 ≈ 0.33.
        hideInAlpha = Math.min(hideInAlpha, 1.0f);

        binding.tvHideServiceName.setAlpha(hideInAlpha);
        binding.tvHideServiceName.setText(service.getTitle());
        binding.tvServiceName.setText(service.getTitle());
        // setServiceVisibility(true) has just made the hospital row visible, so an empty hospital
        // name hides it again here. That call order matters.
        if (!TextUtils.isEmpty(service.getHospital())) {
            binding.tvHospitalName.setText(service.getHospital());
        } else {
            binding.tvHospitalName.setVisibility(View.GONE);
        }

        showQuickServices(service.getCategories(), service.getEnableCategories());

        // 设置小红点
        if (currentService.getUnread() > 0) {
            badgeView.bind(binding.ivChatDoctor);
        } else {
            badgeView.unbind();
        }
    }

    /**
     * Binds the three tiles in order. Each label is its category name, and a tile opens the
     * service page when that name is in starts; otherwise it shows a "not opened" toast. Tiles 1
     * and 2 are then overridden with fixed titles and actions and always count as active, so only
     * tile 0 depends on starts. Example: starts = [] leaves tile 0 inactive, while tiles 1 and 2
     * are active.
     */
    private void showQuickServices(List<ServiceInfo.ServiceCategory> list, List<String> starts) {
        binding.vSplitLine.setVisibility(View.VISIBLE);
        binding.llServiceListContainer.setVisibility(View.VISIBLE);
        binding.vWrapShape.setVisibility(View.VISIBLE);

        int size = 3;
        ImageView[] iviews = new ImageView[]{binding.ivOnlineConsult, binding.ivOnlineSubscribe, binding.ivOnlineService};
        LinearLayout[] lviews = new LinearLayout[]{binding.llOnlineConsult, binding.llOnlineSubscribe, binding.llOnlineService};
        TextView[] tviews = new TextView[]{binding.tvOnlineConsult, binding.tvOnlineSubscribe, binding.tvOnlineService};
        for (int i = 0; i < size; i++) {
            ServiceInfo.ServiceCategory sc = list.get(i);
            TextView tvShowName = tviews[i];
            tvShowName.setText(sc.getName());
            // 套数据
            boolean flag = starts.contains(sc.getName());
            if (flag) {    // 有服务
                lviews[i].setOnClickListener(v -> {
                    // 从服务到详细
                    Account account = AccountProxy.getInstance().getCurrentAccount();
                    // currentService is read when the tile is clicked, not when it is bound, so a
                    // later handleServices changes where it leads.
                    ServiceMainActivity.start(getContext(), account, currentService, 0, sc.getName());
                });
            } else {    // 没服务toast提示
                lviews[i].setOnClickListener(v -> {
                    ToastUtil.show(getContext(), R.string.fragment_home_cloud_doctor_not_open_service_hint);
                });
            }

            // 第二项固定为在线预约，第三项固定为就诊单
            int index = i;
            // A view holds one click listener, so the listener set for tiles 1 and 2 below
            // replaces the one set above. flag then chooses the image: enabled tiles load the
            // thumbnail over the active placeholder, and the others load the icon over the
            // inactive placeholder at the same index.
            boolean online_sheet = index == 2;
            boolean online_subscrible = index == 1;

            if (online_subscrible) {
                tvShowName.setText(R.string.fragment_home_cloud_online_subscribe_title);
                lviews[i].setOnClickListener(v -> openRegister());//点击进入预约室
                flag = true;
            } else if (online_sheet) {
                tvShowName.setText(R.string.fragment_home_cloud_online_sheet_title);
                lviews[i].setOnClickListener(v -> openHisSheet());
                flag = true;
            }

            // 显示图片
            ImageLoader.with(getContext())
                    .load(flag ? sc.getThumbnailUrl() : sc.getIconUrl())
                    .placeholder(flag ? activeIcons[index] : inactiveIcons[index])
                    .into(iviews[i]);
        }
    }

    /**
     * Looks up the account's patients by phone number and opens the sheet page with them. Any
     * error, including having no patients, ends in the toast telling the user to add a patient
     * under settings.
     */
    private void openHisSheet() {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        addSubscription(HospitalService.getPatients(account.getPhone()).subscribe(new ProgressSubScribe<HisPatientList>(getActivity()) {
            @Override
            public void onNext(HisPatientList list) {
                super.onNext(list);
                HisSheetActivity.start(getContext(), account, list, 1);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.show(getContext(), "您尚未创建就诊人，请到\"设置-\">\"我的就诊人\"中添加就诊人");
            }
        }));
    }

    /**
     * Strips the assistant suffix "医助" from the service's assistant name and searches for a doctor
     * by what is left; for example "X医助" becomes "X". A found doctor opens that doctor's
     * registration page. No doctor, or an error, falls back to the general registration search.
     */
    private void openRegister() {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        String keyword = currentService.getAssistantName().replace("医助", "");
        currentService.getTitle();
        addSubscription(HospitalService.findDoctor(keyword, null).subscribe(new ProgressSubScribe<HisDoctor>(getActivity()) {
            @Override
            public void onNext(HisDoctor hisDoctor) {
                super.onNext(hisDoctor);
                if (hisDoctor.doctor == null) {
                    HisRegisterSearchActivity.start(getContext(), account, 0);
                } else {    // 进入预约医生界面
                    HisRegisterServiceActivity.start(getActivity(), account, hisDoctor.doctor);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                HisRegisterSearchActivity.start(getContext(), account, 0);
            }
        }));
    }

    /**
     * 显示隐藏服务
     */
    private void setServiceVisibility(boolean isVisible) {
        // A true argument shows the service views and makes the empty image INVISIBLE; false hides
        // the service views with GONE and shows the empty image. INVISIBLE rather than GONE keeps
        // the empty image's space in the layout while a service is shown.
        int isVisible_int = isVisible ? View.VISIBLE : View.GONE;
        int isVisible_int2 = isVisible ? View.INVISIBLE : View.VISIBLE;

        binding.llServiceContent.setVisibility(isVisible_int);
        binding.ivCombinedShape.setVisibility(isVisible_int);
        binding.tvHospitalName.setVisibility(isVisible_int);
        binding.vWrapShape.setVisibility(isVisible_int);
        binding.llServiceListContainer.setVisibility(isVisible_int);
        binding.vOnlineServiceBottomSplitLine.setVisibility(isVisible_int);

        binding.ivServiceEmpty.setVisibility(isVisible_int2);
        binding.ivServiceEmpty.setVisibility(isVisible_int2);
        binding.ivServiceEmpty.setVisibility(isVisible_int2);
    }

    /**
     * Makes each tile icon a square of 11% of the screen width, for example 118px on a 1080px
     * screen.
     */
    private void updateIconSizes() {
        binding.ivOnlineConsult.setLayoutParams(resizeParams(binding.ivOnlineConsult.getLayoutParams(), 0.11f));
        binding.ivOnlineService.setLayoutParams(resizeParams(binding.ivOnlineService.getLayoutParams(), 0.11f));
        binding.ivOnlineSubscribe.setLayoutParams(resizeParams(binding.ivOnlineSubscribe.getLayoutParams(), 0.11f));
    }

    /**
     * Sets width and height on the given params object itself and returns that same object, so the
     * caller passes it straight back to setLayoutParams.
     */
    private ViewGroup.LayoutParams resizeParams(ViewGroup.LayoutParams params, float v) {
        params.height = params.width = (int) ((DensityUtil.getDisplayMetrics(getContext()).widthPixels) * v);
        return params;
    }

    /**
     * Only marks the cached service as stale. The next loadServices, on the next onStart, skips
     * the cache and waits for the network.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEvent event) {
        serviceUpdated = true;
    }

    // 处理服务消息，收到消息后显示小红点
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServiceMessage event) {
        // Ignores null events, empty types, types other than "chat", and chats for a service other
        // than the current one. A matching chat only shows the badge; it does not reload anything.
        if (event == null) return;
        String action = event.getType();

        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("chat")) {
            if (currentService == null) return;
            int serviceId = event.getServiceId();

            if (currentService.getServiceId() != serviceId) {
                return;
            }

            badgeView.bind(binding.ivChatDoctor);
        }
    }

    /**
     * Opens the main page of the service carried by the event, regardless of which service is
     * current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        ServiceInfo service = event.getService();
        Account account = AccountProxy.getInstance().getCurrentAccount();
        ServiceMainActivity.start(getContext(), account, service);
    }

    /**
     * Ignored until the first onResume; after that, each event refetches services and opens a
     * service page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent event) {
        if (!resumed) {
            return;
        }
        refreshServiceChanged();
    }

    /**
     * 重新拉取服务并打开第一个服务的主页
     */
    private void refreshServiceChanged() {
        // Refetches services and always opens the first service's main page with flag 1. When the
        // first service id differs from currentService, serviceUpdated is set so the next
        // loadServices skips the cache. The home header itself is redrawn only by that later
        // loadServices.
        addSubscription(fetchServiceDetails().compose(SchedulerTransformer.schedulerTransformer())
                .subscribe(new ServiceResultSubscriber<List<ServiceInfo>>(getContext()) {
                    @Override
                    public void onNext(List<ServiceInfo> services) {
                        ServiceInfo service = services.get(0);
                        if (HomeFragment.this.currentService.getServiceId() != service.getServiceId()) {
                            serviceUpdated = true;
                        }
                        Account account = AccountProxy.getInstance().getCurrentAccount();
                        ServiceMainActivity.start(getContext(), account, service, 1);
                    }
                }));
    }

    /**
     * Runs on every start, so returning from another screen reloads both the service header and
     * the message feed.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadServices();
        loadMessageList();
    }

    /**
     * A null ad shows nothing. Tapping the dialog hands the ad back to presenter.dispatchAd, which
     * decides what happens next.
     */
    @Override
    public void showAd(ServiceInfo.PopupAd ad) {
        if (ad != null) {
            HomeCommonServiceAdDialogFragment.newInstance(ad.getImageUrl())
                    .setOnClickListener(v -> presenter.dispatchAd(ad))
                    .show(getFragmentManager(), HomeCommonServiceAdDialogFragment.TAG);
        }
    }

    /**
     * The title is not used; only the URL is opened, through openWebLink, which ignores empty
     * URLs.
     */
    @Override
    public void showDetail(String title, String url) {    // 跳转广告
        openWebLink(url);
    }

    /**
     * Opens the subscribe flow for the current service, using the ad's message type as the action
     * and its custom service id as the type.
     */
    @Override
    public void showEmpty(ServiceInfo.PopupAd ad) {
        openSubscribeService(ad.getMsgType(), ad.getCustomServiceId());    // 跳到购买套餐
    }

    /**
     * Opens the doctor-talk detail for the ad's notice within the current service; without a
     * current service nothing happens.
     */
    @Override
    public void showError(ServiceInfo.PopupAd ad) {
        if (currentService != null) {
            ServiceDoctorTalkDetailActivity.start(getContext(), AccountProxy.getInstance().getCurrentAccount(), currentService.getServiceId(), ad.getNoticeId(), true);
        }
    }

    /**
     * Only runs when a network is available. When offline the entry area is left as it is, so
     * refreshEntries has loaded nothing after consuming pendingRefresh.
     */
    private void loadHomeEntries() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            addSubscription(
                    presenter.fetchItems(AccountProxy.getInstance().getCurrentAccount().getAccessToken()).subscribe(new ResultDispatchSubscriber<List<ListItem>>(getContext()) {
                        @Override
                        public void onNext(List<ListItem> list) {
                            showEntries(list);
                        }
                    })
            );
        }
    }

    /**
     * HomeLaidOutEvent is posted whether or not there are entries, as in showEmptyState.
     */
    private void showEntries(List<ListItem> list) {
        // An empty or null list hides the grid, the same way refreshEntries does when no service
        // was shown.
        if (!CollectionUtil.isEmpty(list)) {
            showEntryGrid(list);
        } else {
            hideEntries();
        }
        EventBus.getDefault().post(new HomeLaidOutEvent());
    }

    /**
     * Hides the grid and gives the split line a height of 4dp; showEntryGrid uses 8dp when the
     * grid is shown.
     */
    private void hideEntries() {
        binding.llAdvertisingItemContainer.setVisibility(View.GONE);
        // 根据有无加载广告计算另个区域的显示高度
        setEntryHeight(4);
    }

    /**
     * The offset is in dp and is converted to pixels, for example 4dp at density 3 gives 12px. The
     * height changes only while the split line is visible, which is while a service is shown.
     */
    private void setEntryHeight(float offset) {
        View secondEntry = binding.vOnlineServiceBottomSplitLine;
        if (secondEntry.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) secondEntry.getLayoutParams();
            lp.height = (int) DensityUtil.dpToPx(getContext(), offset);
            secondEntry.setLayoutParams(lp);
        }
    }

    /**
     * Online, it fetches the feed and merges it into the adapter. With an empty adapter or a
     * changed size, it replaces all items. With the same size, it updates only the positions whose
     * items differ by equals, and notifies position i + 1 to skip the header. The fetched list is
     * then cached. An error code falls back to the cache. Offline, the cache is read only when the
     * adapter has no items.
     */
    private void loadMessageList() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            addSubscription(
                    presenter.fetchModule(AccountProxy.getInstance().getCurrentAccount().getAccessToken())
                            .doOnNext(list -> {
                                // Example: three items on screen and three fetched, with only the
                                // second different. update(m, 1) is called and position 2 is
                                // redrawn; the other rows are left alone.
                                List<HomeMessage> origin_list = adapter.getAllData();
                                List<HomeMessage> imported_list = list.getMessages();
                                if (origin_list.isEmpty()) {        // 初始状态
                                    adapter.clear();
                                    adapter.addAll(imported_list);
                                } else {
                                    if (origin_list.size() == imported_list.size()) {
                                        for (int i = 0; i < imported_list.size(); i++) {
                                            HomeMessage m = imported_list.get(i);
                                            HomeMessage n = origin_list.get(i);
                                            if (!m.equals(n)) {
                                                adapter.update(m, i);

                                                // 刷新条目，位置要算上头部
                                                adapter.notifyItemChanged(i + 1);
                                            }
                                        }
                                    } else {
                                        adapter.clear();
                                        adapter.addAll(imported_list);
                                    }
                                }
                                // Stops the pull-to-refresh spinner; this runs only when a result
                                // arrives.
                                binding.rvHomeMsg.setRefreshing(false);
                            })
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .subscribe(new ResultDispatchSubscriber<HomeMessageList>(getContext()) {
                                @Override
                                public void onNext(HomeMessageList list) {
                                    // Stores the fetched list under "home_cloud_msg_list" for this
                                    // account id. The delete is subscribed before the save so the
                                    // key holds one fresh copy. Neither subscription is tracked by
                                    // addSubscription.
                                    CacheData d = new CacheData();
                                    d.setSyncId(AccountProxy.getInstance().getCurrentAccount().getId());
                                    d.setType("home_cloud_msg_list");
                                    d.save(list);
                                    CacheDataStore.delete(AccountProxy.getInstance().getCurrentAccount().getId(), "home_cloud_msg_list").subscribe();
                                    CacheDataStore.save(d).subscribe();
                                }

                                @Override
                                public boolean isErrorHandled(int errcode) {
                                    // Any error code first shows the cached feed; the base class
                                    // then decides the return value and its own handling.
                                    loadCachedMessages();
                                    return super.isErrorHandled(errcode);
                                }
                            })
            );
        } else {
            if (adapter.getItemCount() == 0) {
                loadCachedMessages();
            }
        }
    }

    /**
     * A missing cache entry is dropped by the filter, so nothing is emitted and the current list
     * stays. Otherwise the cached JSON is parsed and replaces the adapter's contents.
     */
    private void loadCachedMessages() {
        // 读取缓存的消息
        addSubscription(
                CacheDataStore.read(AccountProxy.getInstance().getCurrentAccount().getId(), "home_cloud_msg_list")
                        .filter(data -> data != null)
                        .map(data -> new Gson().fromJson(data.getString(), HomeMessageList.class))
                        .compose(SchedulerTransformer.schedulerTransformer())
                        .subscribe(new ResultDispatchSubscriber<HomeMessageList>(getContext()) {
                            @Override
                            public void onNext(HomeMessageList list) {
                                adapter.clear();
                                adapter.addAll(list.getMessages());
                                adapter.notifyDataSetChanged();
                            }
                        })
        );
    }

    /**
     * Uses the locally stored peritoneal dialysis plan when present. Otherwise it fetches the
     * plan, stores it in AccountPreferences so later calls skip the fetch, and then continues. The
     * two toasts appear only in verbose mode.
     */
    private void checkExtranealPlan() {
        ExtranealRecipe plan = AccountPreferences.getInstance().getExtranealPrescription();
        if (plan == null) {
            addSubscription(
                    new ExtranealSyncController().fetchRecords(AccountProxy.getInstance().getCurrentAccount().getAccessToken())
                            .subscribe(new CloudSubscriber<ExtranealRecipe>(getActivity()) {
                                @Override
                                public void onNext(ExtranealRecipe newPlan) {
                                    if (FrameworkFlags.verboseMode) {
                                        ToastUtil.show(getContext(), "获取在线腹透方案成功！");
                                    }
                                    AccountPreferences.getInstance().setExtranealPrescription(newPlan);
                                    if (FrameworkFlags.verboseMode) {
                                        ToastUtil.show(getContext(), "存储本地腹透方案成功！");
                                    }

                                    openExtranealMeasure(newPlan);
                                }
                            })
            );
        } else {
            openExtranealMeasure(plan);
        }
    }

    /**
     * A plan with null or no items goes to the plan editor under request code 577, and
     * onActivityResult continues from there. A plan with items opens the DF measurement screen
     * directly.
     */
    private void openExtranealMeasure(ExtranealRecipe plan) {
        List<ExtranealRecipeItem> extranealRecipeItems = plan.getItems();
        if (extranealRecipeItems == null || extranealRecipeItems.isEmpty()) {
            Intent it = new Intent(getContext(), ExtranealRecipeActivity.class);    // 腹透方案编辑
            startActivityForResult(it, 577);
        } else {
            MeasureActivity.start(getContext(), MeasureFactory
                    .getModuleByType(DeviceType2.DF)
                    .getMeasureFragmentProxy());
        }
    }

    /**
     * Only a RESULT_OK return from the plan editor (request 577) goes on to the DF measurement.
     * Cancelling leaves the user on the home screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 577 && resultCode == Activity.RESULT_OK) {
            MeasureActivity.start(getContext(), MeasureFactory
                    .getModuleByType(DeviceType2.DF)
                    .getMeasureFragmentProxy());
        }
    }

    /**
     * 消息点击后的回调，进入对应模块
     */
    @Override
    public void onModuleLoaded(HomeMessage msg) {
        // Type 1 opens a message detail whose title is fixed by subtype; subtypes 19 and 20 use
        // the message's own title, and subtype 11 passes a Message2 object. Type 2 opens the
        // doctor-talk detail. Type 3 submits a task and opens a screen chosen by URL or subtype.
        // Other types and unknown subtypes do nothing.
        switch (msg.getType()) {
            case 1:
            {    // 跳转详细页
                switch (msg.getSubtype()) {
                    case 1://咨询
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "咨询");
                        break;
                    case 2://周报
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "周报");
                        break;
                    case 3://预警
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "预警");
                        break;
                    case 4://医生贴士
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "医生贴士");
                        break;
                    case 5://系统
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "系统");
                        break;
                    case 6://对话
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "对话");
                        break;
                    case 7://广播
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "广播");
                        break;
                    case 8://咨询
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "咨询");
                        break;
                    case 9://面诊服务
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "面诊服务");
                        break;
                    case 10://月报
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "月报");
                        break;

                    case 11:    // 食谱
                    {
                        // The recipe message is passed as a Message2 carrying title, subtype 11
                        // and the item id, instead of using startWithTitle like the other
                        // subtypes.
                        Message2 message = new Message2();
                        message.setTitle("食谱");
                        message.setSubtype(11);
                        message.setMessageId(msg.getItemId());
                        Account account = AccountProxy.getInstance().getCurrentAccount();
                        MessageDetailActivity.start(getContext(), account, msg.getServiceId(), message);
                    }
                    break;

                    case 12:    // 诊后指导
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "诊后指导");
                        break;
                    case 13:        // 电话咨询
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "电话咨询");
                        break;
                    case 17:        // 随访
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "随访");
                        break;
                    case 19:    // 标题由消息提供
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), msg.getTitle());
                        break;
                    case 20:    // 标题由消息提供
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), msg.getTitle());
                        break;
                    case 21:    // 心电解读消息
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "心电解读消息");
                        break;
                    case 22:    // 预约床位
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "预约床位");
                        break;
                    case 23:    // 预约检查
                        MessageDetailActivity.startWithTitle(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), "预约检查");
                        break;

                    default:
                        break;
                }
            }
            break;

            case 2:
            {
                ServiceDoctorTalkDetailActivity.start(getContext(), AccountProxy.getInstance().getCurrentAccount(), msg.getServiceId(), msg.getItemId(), true);
            }
            break;

            // The filter drops null results and non-zero codes. The list is therefore reloaded
            // only when the server reports code 0; otherwise onNext never runs.
            case 3:
                // 提交任务，成功后刷新消息列表
                addSubscription(presenter.submitTask(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), msg.getItemId())
                        .filter(result -> result != null && result.getCode() == 0)
                        .subscribe(new ResultDispatchSubscriber<TaskResult>(getContext()) {
                            @Override
                            public void onNext(TaskResult result) {
                                loadMessageList();
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }
                        }));
                // 视情况跳转内嵌页面
                if (StringUtil.isEmpty(msg.getUrl())) {
                    switch (msg.getSubtype()) {
                        case 5:    // 医患协议
                        case 6:
                            DoctorInvitationActivity.start(getContext(), msg);
                            break;
                        case 8:    // 疾病调查问卷
                            // Uses NetworkUtils.isConnected, not the isNetworkAvailable check used
                            // by the loaders, and shows a connection error toast when offline.
                            if (NetworkUtils.isConnected(getContext())) {
                                QuestionnaireEditActivity.start(getContext(), AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
                                        String.valueOf(AccountProxy.getInstance().getCurrentAccount().getId()), "_dynamic", "疾病调查问卷", null,
                                        AccountProxy.getInstance().getCurrentAccount());
                            } else {
                                Toast.makeText(getContext(), R.string.error_net_connect, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 9:    // 完善患者信息
                            SettingPersonalInfoActivity.start(getContext());
                            break;
                        case 16:    // 服药计划
                        case 17:
                            ActivityMedicationMain.start(getActivity(), AccountProxy.getInstance().getCurrentAccount());
                            break;
                        case 18:    // 上传档案
                            RecordReportActivity.start(getContext());
                            break;
                        case 19:    // 我的病历
                            KarteActivity.start(getContext());
                            break;
                        case 20:    // 自测血压
                            MeasureActivity.launchWithFlags(getContext(), MeasureFactory
                                    .getModuleByType(DeviceType2.BP)
                                    .getMeasureFragmentProxy(), false, true, false);
                            break;
                        case 21:    // 自测血糖
                            MeasureActivity.launchWithFlags(getContext(), MeasureFactory
                                    .getModuleByType(DeviceType2.BS)
                                    .getMeasureFragmentProxy(), false, true, false);
                            break;
                        case 22:    // 自测体重
                            MeasureActivity.launchWithFlags(getContext(), MeasureFactory
                                    .getModuleByType(DeviceType2.WEIGHT)
                                    .getMeasureFragmentProxy(), false, true, false);
                            break;
                        case 23:    // 基础体温
                            MeasureActivity.launchWithFlags(getContext(), MeasureFactory
                                    .getModuleByType(DeviceType2.BBT)
                                    .getMeasureFragmentProxy(), false, true, false);
                            break;
                        case 24:    // 尿常规
                            MeasureActivity.launchWithFlags(getContext(), MeasureFactory
                                    .getModuleByType(DeviceType2.UP)
                                    .getMeasureFragmentProxy(), false, true, false);
                            break;
                        case 25:    // 腹透记录
                            // Peritoneal dialysis goes through checkExtranealPlan, which may first
                            // fetch the plan or open its editor before measuring.
                            checkExtranealPlan();
                            break;
                        case 26:    // 血透记录
                            MeasureActivity.launchWithFlags(getContext(), MeasureFactory
                                    .getModuleByType(DeviceType2.HD)
                                    .getMeasureFragmentProxy(), false, false, false);
                            break;
                        case 27:    // 上传心电
                            MeasureActivity.start(getContext(), MeasureFactory
                                    .getModuleByType(DeviceType2.ECG)
                                    .getMeasureFragmentProxy());
                            break;
                        default:
                            break;
                    }
                } else {
                    // The page title is the message's inside title, not the list title.
                    WebViewActivity.startWithTitle(getContext(), msg.getUrl(), msg.getInsideTitle());
                }
                break;

            default:
                break;
        }
    }

    /**
     * On the first call it builds the adapter with a two-column grid and a click handler; later
     * calls only replace the items. The split line grows to 8dp, and the container is made visible
     * last.
     */
    public void showEntryGrid(List<ListItem> items) {
        if (entryAdapter == null) {
            entryAdapter = new AdvertisementAdapter(getContext(), items);
            binding.rvAdvertisingList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            binding.rvAdvertisingList.setAdapter(entryAdapter);
            entryAdapter.setOnAdClickListener(this::onListItemClick);
        } else {
            entryAdapter.setAds(items);
        }

        // 根据有无加载广告计算另个区域的显示高度
        setEntryHeight(8);

        binding.llAdvertisingItemContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty link opens in the web view; otherwise the subscribe flow uses the item's action
     * and type. In both cases the item id is submitted as a task and the reply message is only
     * logged.
     */
    private void onListItemClick(final ListItem item) {
        Log.e("home_link", "link=" + item.getLink());
        if (!TextUtils.isEmpty(item.getLink())) {
            openWebLink(item.getLink());
        } else {
            openSubscribeService(item.getAction(), item.getType());
        }
        addSubscription(presenter.submitTask(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), item.getId()).subscribe(new ResultDispatchSubscriber<TaskResult>(getContext()) {
            @Override
            public void onNext(TaskResult result) {
                Log.i(HomeFragment.class.getSimpleName(), result.getMessage());
            }
        }));
    }

    /**
     * Empty links are ignored. A non-empty one opens in ServiceWebActivity for the current
     * account.
     */
    private void openWebLink(String externalLink) {
        Log.e("home_link", "goToInternet=" + externalLink);
        if (!TextUtils.isEmpty(externalLink)) {
            KeyValue data = KeyValue.of("", externalLink);
            ServiceWebActivity.start(getActivity(), AccountProxy.getInstance().getCurrentAccount(), data);
        }
    }

    /**
     * 打开获取服务页
     */
    private void openSubscribeService(String targetAction, int serviceType) {
        // Does nothing without a current service. Otherwise it requests the menu for that service
        // filtered by targetAction and serviceType, and launches only the first entry returned; an
        // empty reply does nothing.
        if (currentService != null) {
            final int serviceId = currentService.getServiceId();
            addSubscription(ServiceLauncher.getServiceMenu2(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), serviceId, targetAction, serviceType).subscribe(new ResultDispatchSubscriber<List<ConsultService>>(getContext()) {
                @Override
                public void onNext(List<ConsultService> list) {
                    if (!CollectionUtil.isEmpty(list)) {
                        // 取第一条进入
                        ConsultService s = list.get(0);
                        // The entry is tagged with the service id, the requested type and a web
                        // view open mode before launch. currentService is read again when the
                        // reply arrives, so a service change in between affects the receiver type.
                        s.setLocalIndex(serviceId);
                        s.setCustomServiceId(serviceType);
                        s.setOpenType("webview");
                        s.setReceiverType(currentService.getReceiverType());
                        ServiceLauncher.launchService(AccountProxy.getInstance().getCurrentAccount(), getContext(), s);
                    }
                }
            }));
        }
    }

    /**
     * Not used. Every clickable view gets its own lambda listener instead of this fragment.
     */
    @Override
    public void onClick(View v) {

    }
}

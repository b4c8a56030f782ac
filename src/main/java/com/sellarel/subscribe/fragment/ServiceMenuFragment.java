/*
 * Shows a service group's menu grid above its message list inside one pull-to-refresh container.
 * When the group is suspended, a notice with the suspension text and date replaces the menu.
 * onViewCreated reads the arguments, sets up both lists, registers on EventBus and requests the
 * menu. onStart requests the menu and messages again, so every start refreshes both. Messages are
 * appended through reload and loadMessages or replaced one row at a time through reloadItem.
 * RefreshEvent and EmptyEvent arrive on the main thread until onDestroy unregisters the fragment.
 */
package com.sellarel.subscribe.fragment;

import android.annotation.TargetApi;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.MessageDetailActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.MessageListAdapter;
import com.sellarel.subscribe.adapter.ServiceMenuAdapter;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.controller.ServiceOrderController;
import com.sellarel.subscribe.databinding.MessageMenuBinding;
import com.sellarel.subscribe.event.EmptyEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.provider.ValueProvider;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;
import com.sellarel.widget.DividerGridItemDecoration;
import com.sellarel.widget.MessageViewHolder;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The pull mode is set to PULL_FROM_END in onViewCreated; the refresh callbacks below share the
 * reload path with the event handler.
 */
public class ServiceMenuFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private MessageMenuBinding binding;
    /**
     * Created only on the first setupMessageList, so its contents survive view recreation.
     */
    private MessageListAdapter messageAdapter;
    private ServiceMenuAdapter menuAdapter;
    private Account account;
    private ServiceInfo serviceGroup;

    /**
     * Stores the account under Account.TAG and the group under "ServiceGroup"; onViewCreated reads
     * the same keys.
     */
    public static Fragment newInstance(ServiceInfo serviceInfo, Account account) {
        Fragment fragment = new ServiceMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable(Account.TAG, account);
        args.putSerializable("ServiceGroup", serviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates; all wiring waits for onViewCreated, where the view exists to bind.
        return inflater.inflate(R.layout.fragment_service_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The group is read from the arguments only while the field is still null, so a rebuilt
        // view keeps the instance's existing group.
        if (serviceGroup == null && getArguments().containsKey("ServiceGroup")) {
            serviceGroup = (ServiceInfo) getArguments().getSerializable("ServiceGroup");
        }
        account = (Account) getArguments().getSerializable(Account.TAG);
        binding = DataBindingUtil.bind(view);


        binding.rootView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        binding.rootView.setOnRefreshListener(this);

        // serviceGroup must be non-null by this point, since it is dereferenced without a check.
        if (serviceGroup.isSuspendedFlag()) {
            binding.llMenu.setVisibility(View.GONE);
            binding.tvText.setText(serviceGroup.getSuspendDesc());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // The suspend time is in seconds and is multiplied by the long 1000L to get
            // milliseconds, for example 1500000000 becomes 1500000000000. The format uses the
            // default locale and time zone.
            String time = formatter.format(new Date(serviceGroup.getSuspendTime() * 1000L));
            binding.tvTime.setText(time);
            binding.llCloseDownHint.setVisibility(View.VISIBLE);
        } else {
            binding.llMenu.setVisibility(View.VISIBLE);
            binding.llCloseDownHint.setVisibility(View.GONE);
        }
        // Both adapters are attached before any request, so the response handlers always find
        // them.
        setupMessageList();
        setupMenuGrid();

        // onViewCreated can run again for the same instance, and registering twice would throw;
        // unregistering waits for onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // onStart follows right after and calls loadServiceMenu again, so the first display sends
        // two menu requests.
        loadServiceMenu();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent event) {

    }

    private void setupMenuGrid() {
        // Four columns, with grid dividers added by DividerGridItemDecoration.
        binding.rlvMenu.setLayoutManager(new GridLayoutManager(getContext(), 4));
        binding.rlvMenu.addItemDecoration(new DividerGridItemDecoration(getContext()));
        menuAdapter = new ServiceMenuAdapter(getContext());
        binding.rlvMenu.setAdapter(menuAdapter);
        binding.rlvMenu.setHasFixedSize(true);

        menuAdapter.setListener(new MessageViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(Object obj) {
                if (obj == null) {
                    return;
                }
                // The cast fails for any click object other than a ConsultService. The service id
                // is stamped into the item before ServiceLauncher starts it.
                ConsultService service = (ConsultService) obj;
                service.setLocalIndex(serviceGroup.getServiceId());
                ServiceLauncher.launchService(account, getContext(), service);

            }
        });
    }

    private void loadServiceMenu() {
        addSubscription(ServiceLauncher.getServiceMenu(account.getAccessToken(), serviceGroup.getServiceId())
                .subscribe(new ServiceResultSubscriber<List<ConsultService>>(getContext()) {
                    @Override
                    public void onNext(List<ConsultService> t) {
                        handleMenuItems(t);
                    }

                    /**
                     * 处理菜单页面Item
                     *
                     * @param data
                     */
                    private void handleMenuItems(List<ConsultService> data) {
                        // A null menu list leaves the previous items in place.
                        if (data != null) {
                            menuAdapter.setItems(data);
                        }
                    }
                }));
    }

    private void loadMessages(Integer lastId) {
        int serviceId = serviceGroup == null ? -1 : serviceGroup.getServiceId();

        Integer value = ((ValueProvider) getActivity()).getValue();
        // Arguments are token, service id (-1 when there is no group), provider value, null, last
        // id, null; the activity must implement ValueProvider.
        addSubscription(ServiceOrderController.getServiceMessages(account.getAccessToken(), serviceId, value, null, lastId, null)
                .subscribe(new ResultDispatchSubscriber<List<Message2>>(getContext()) {
                    @Override
                    public void onNext(List<Message2> t) {
                        handleMessages(t);
                    }

                    /**
                     * 处理消息列表
                     *
                     * @param data
                     */
                    private void handleMessages(List<Message2> data) {
                        if (binding.rootView.isRefreshing()) {
                            binding.rootView.onRefreshComplete();
                        }
                        // Appends to whatever the adapter holds; clearing happens earlier inside
                        // clearOrGetLastId.
                        messageAdapter.appendMessages(data);
                        updateEmptyState();
                    }

                }));
    }

    private void reloadItem(final int position) {
        int serviceId = serviceGroup == null ? -1 : serviceGroup.getServiceId();

        Integer value = ((ValueProvider) getActivity()).getValue();
        // Asks for the message again with 1 as the fourth argument and the row position as the
        // last. An empty reply leaves the row unchanged; otherwise the first result replaces the
        // row and only that row is redrawn.
        addSubscription(ServiceOrderController.getServiceMessages(account.getAccessToken(), serviceId, value, 1, null, position)
                .subscribe(new ResultDispatchSubscriber<List<Message2>>(getContext()) {
                    @Override
                    public void onNext(List<Message2> t) {
                        handleMessages(t);
                    }

                    /**
                     * 处理消息列表
                     *
                     * @param data
                     */
                    private void handleMessages(List<Message2> data) {
                        if (binding.rootView.isRefreshing()) {
                            binding.rootView.onRefreshComplete();
                        }
                        if (!data.isEmpty()) {
                            messageAdapter.getMessages().set(position, data.get(0));
                            messageAdapter.notifyItemChanged(position);
                        }
                        updateEmptyState();
                    }

                }));
    }

    private void setupMessageList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.rvMessage.setLayoutManager(layoutManager);
        // The adapter outlives view recreation. It is created and given its listener only on
        // first setup, and attached to every new view.
        if (null == messageAdapter) {
            messageAdapter = new MessageListAdapter();
            messageAdapter.setOnItemClickListener(new MessageViewHolder.OnItemClickListener() {

                @Override
                public void onItemClick(Object obj) {
                    if (obj == null || !(obj instanceof Message2)) {
                        return;
                    }
                    Message2 msg = (Message2) obj;
                    // The read flag is set on the clicked message object before the detail screen
                    // opens.
                    msg.setRead(true);
                    // 进入详情页面
                    MessageDetailActivity.start(getActivity(), account, serviceGroup.getServiceId(), msg);
                }
            });
        }
        binding.rvMessage.setAdapter(messageAdapter);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Loads with the footer flag true and ends the spinner right away; the response handler
        // ends it again if it is still showing.
        reload(true);
        refreshView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Posts the "last updated" label with the current time, then reloads with the flag false,
        // the same flag onStart uses.
        binding.rvMessage.post(new Runnable() {
            @Override
            public void run() {
                binding.rootView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdatedText());
            }
        });
        reload(false);
        refreshView.onRefreshComplete();
    }

    /**
     * 下拉头部显示的上次更新时间文本
     *
     * @return
     */
    private String getLastUpdatedText() {
        String t = DateUtils.format(System.currentTimeMillis(), DateUtils.TIME_PATTERN);
        return String.format(getResources().getString(
                ResourceUtil.getStringId(getActivity(), "last_updated")), t);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onStart() {
        super.onStart();
       // In verbose mode, reflection turns on a field named DEBUG declared on the loader manager's
       // runtime class; if the field is missing or inaccessible, the stack trace is only printed.
       if(FrameworkFlags.verboseMode) {
            try {
                Field field = getLoaderManager().getClass()
                        .getDeclaredField("DEBUG");
                field.setAccessible(true);
                field.setBoolean(this, true);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        loadServiceMenu();
        // Uses the same false flag as a pull-down, so each start goes through the adapter's
        // clearOrGetLastId before appending.
        loadMessages(messageAdapter.clearOrGetLastId(false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No isRegistered guard; this relies on onViewCreated having registered the fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收刷新消息事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // A null event, the reload flag or a missing payload reloads everything. Otherwise the
        // first message whose id equals the payload's id is fetched again by its list index; with
        // no match, nothing happens.
        if (event == null || event.isReloadData() || event.getPayload() == null) {
            reload(true);
        } else {
            int i = -1;
            for (Message2 msg : messageAdapter.getMessages()) {
                i++;
                if (msg.getMessageId() == event.getPayload().getMessageId()) {
                    reloadItem(i);
                    break;
                }
            }
        }
    }

    /**
     * 收到事件后关闭页面
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEvent event) {
        // Any EmptyEvent closes the host activity, whatever it contains.
        getActivity().finish();
    }

    /**
     * 刷新消息列表
     */
    public void reload(boolean isfooter) {
        // The flag decides, inside the adapter, whether the list is cleared or its last id is used
        // to fetch the next page.
        loadMessages(messageAdapter.clearOrGetLastId(isfooter));
    }

    /**
     * 更新空页面
     */
    private void updateEmptyState() {
        // The list shows when the adapter has at least one item; otherwise it is hidden and the
        // hint text is shown.
        if (messageAdapter.getItemCount() > 0) {
            binding.rvMessage.setVisibility(View.VISIBLE);
            binding.tvHint.setVisibility(View.GONE);
        } else {
            binding.rvMessage.setVisibility(View.GONE);
            binding.tvHint.setVisibility(View.VISIBLE);
        }
    }
}

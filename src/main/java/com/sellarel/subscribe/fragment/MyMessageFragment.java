/*
 * Shows the messages of one account's service group in a pull-to-refresh list and refreshes them
 * on pulls and on events. getInstance stores the account and group, onCreateView reads them back,
 * and onViewCreated binds the layout, builds the list and starts the first load. Every load goes
 * through reload, which takes a last id from the adapter's clearOrGetLastId and passes it to
 * loadMessages; the reply is appended to the adapter and the empty state is updated. RefreshEvent
 * either reloads the whole list or fetches one message again through reloadItem, which replaces
 * that row in place. The host activity must implement ValueProvider, because both loaders cast
 * getActivity() to it.
 */
package com.sellarel.subscribe.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.sellarel.event.QuestionnaireSavedEvent;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.MessageDetailActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.MessageListAdapter;
import com.sellarel.subscribe.controller.ServiceOrderController;
import com.sellarel.subscribe.databinding.FmmMsgBinding;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.provider.ValueProvider;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.MessageViewHolder;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnRefreshListener2 so that both pull directions of the scroll view call back into
 * this fragment.
 */
public class MyMessageFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ScrollView> {

    /**
     * Created once in setupMessageList and kept when the view is rebuilt, so loaded messages stay
     * in the fragment instance.
     */
    private MessageListAdapter messageAdapter;
    private Account account;
    /**
     * May be null; the loaders then send -1 as the service id.
     */
    private ServiceInfo serviceGroup;

    /**
     * The keys must match the ones read in onCreateView; the Bundle is sized for its two entries.
     */
    public static MyMessageFragment getInstance(Account account, ServiceInfo serviceGroup) {
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("Account:current_account", account);
        bundle.putSerializable("ServiceGroup", serviceGroup);
        MyMessageFragment fragment = new MyMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Read here because onCreateView runs before onViewCreated, so both fields are set before
        // reload(true) there sends its first request.
        account = (Account) getArguments().getSerializable("Account:current_account");
        serviceGroup = (ServiceInfo) getArguments().getSerializable("ServiceGroup");
        View rootView = inflater.inflate(R.layout.fragment_my_msg, container, false);

        return rootView;
    }

    private FmmMsgBinding binding;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = DataBindingUtil.bind(view);
        // BOTH enables pulling from either end, so both onPullUpToRefresh and onPullDownToRefresh
        // can fire.
        binding.refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        binding.refreshScrollView.setOnRefreshListener(this);
        // The list must be set up first, because reload calls into messageAdapter.
        setupMessageList();
        reload(true);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // attach from failing; onDetach undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        reload(true);
        // Ends the spinner at once while the request is still running; handleMessages also ends it
        // if it is still showing.
        refreshView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The label update is posted to the list view's queue and shows the current time as the
        // last update.
        binding.msgList.post(new Runnable() {

            @Override
            public void run() {
                binding.refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdatedText());
            }
        });
        reload(false);
        refreshView.onRefreshComplete();
    }

    /**
     * 接收刷新消息事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // A null event, an explicit reload flag or a missing payload reloads everything. Otherwise
        // the loop looks for the payload's id: with ids [7, 9, 12] and payload 9, i reaches 1 and
        // reloadItem(1) runs. If no id matches, nothing is reloaded.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QuestionnaireSavedEvent event) {
        // Any non-null questionnaire save reloads the whole list.
        if (event != null) {
            reload(true);
        }
    }

    /**
     * 下拉头部显示的上次更新时间文本
     *
     * @return
     */
    private String getLastUpdatedText() {
        // Fills the "last_updated" string resource, looked up by name, with the current time in
        // DateUtils.TIME_PATTERN.
        String t = DateUtils.format(System.currentTimeMillis(), DateUtils.TIME_PATTERN);
        return String.format(getResources().getString(
                ResourceUtil.getStringId(getActivity(), "last_updated")), t);
    }

    /**
     * 刷新消息列表
     */
    public void reload(boolean isFooter) {
        // The adapter turns the flag into the last id for the request, clearing its data when that
        // is the flag's case, so loadMessages can always append.
        loadMessages(messageAdapter.clearOrGetLastId(isFooter));
    }

    private void loadMessages(Integer lastId) {
        int serviceId = serviceGroup == null ? -1 : serviceGroup.getServiceId();

        // Throws ClassCastException if the host activity is not a ValueProvider.
        Integer value = ((ValueProvider) getActivity()).getValue();

        // Arguments are token, service id, provider value, null, last id, null. The subscription
        // is handed to BaseFragment's addSubscription.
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
                        if (binding.refreshScrollView.isRefreshing()) {
                            binding.refreshScrollView.onRefreshComplete();
                        }
                        // Appends rather than replaces; a fresh list depends on clearOrGetLastId
                        // having emptied the adapter before the request.
                        messageAdapter.appendMessages(data);
                        updateEmptyState();
                    }

                }));
    }

    private void reloadItem(final int position) {
        int serviceId = serviceGroup == null ? -1 : serviceGroup.getServiceId();

        Integer value = ((ValueProvider) getActivity()).getValue();
        // Same endpoint as loadMessages, but with 1 as the fourth argument and the row position as
        // the last.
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
                        if (binding.refreshScrollView.isRefreshing()) {
                            binding.refreshScrollView.onRefreshComplete();
                        }
                        // An empty reply leaves the row unchanged; otherwise only the first
                        // returned message replaces the entry at the position found when the event
                        // arrived.
                        if (!data.isEmpty()) {
                            messageAdapter.getMessages().set(position, data.get(0));
                            messageAdapter.notifyItemChanged(position);
                        }
                        updateEmptyState();
                    }

                }));
    }

    /**
     * 更新空页面
     */
    private void updateEmptyState() {
        // The empty text and the scroll view are always toggled in opposite directions, both based
        // on whether the adapter has no items.
        binding.emptyText.setVisibility(messageAdapter.getItemCount() <=0 ? View.VISIBLE :View.GONE);
        binding.refreshScrollView.setVisibility(messageAdapter.getItemCount() <=0 ? View.GONE : View.VISIBLE);
    }

    private void setupMessageList() {
        binding.msgList.setHasFixedSize(true);
        binding.msgList.setLayoutManager(new FullyLinearLayoutManager(getContext(),
                FullyLinearLayoutManager.VERTICAL, false));
        // The adapter is kept across view recreation, but the click listener below is set again on
        // every call.
        if (null == messageAdapter) {
            messageAdapter = new MessageListAdapter();
        }
        messageAdapter.setOnItemClickListener(new MessageViewHolder.OnItemClickListener() {

            @Override
            public void onItemClick(Object obj) {
                // The instanceof check also rejects null, so any click object that is not a
                // Message2 is ignored.
                if (obj == null || !(obj instanceof Message2)) {
                    return;
                }
                Message2 msg = (Message2) obj;
                // Reads serviceGroup without a null check; the detail screen receives the account,
                // the service id and the clicked message.
                MessageDetailActivity.start(getActivity(), account, serviceGroup.getServiceId(), msg);
            }
        });
        binding.msgList.setAdapter(messageAdapter);
    }

}

/*
 * Shows the user's messages in a pull-to-refresh RecyclerView, fetched in slices through
 * HomeListApi with the current account's access token. The first slice is reloaded on every
 * onStart and whenever a Triplet event arrives on the EventBus, replacing the list. Pulling from
 * the end appends the next slice. Tapping an item either accepts or rejects an invitation and then
 * reloads, or opens a screen chosen by the message type. The adapter's item list is the shared
 * state: paging offsets, reload sizes and click lookups all read it.
 */
package com.sellarel.cloud.home;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.adapter.InviteMessageAdapter;
import com.sellarel.cloud.home.bean.ArticleMessage;
import com.sellarel.cloud.home.presenter.HomeListApi;
import com.sellarel.cloud.information.activity.InformationDetailActivity;
import com.sellarel.cloud.information.model.Triplet;
import com.sellarel.cloud.setting.SettingPersonalInfoActivity;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.MessageListBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.profile.ProfileActivity;
import com.sellarel.subscribe.ServiceIntroActivity;
import com.sellarel.subscribe.ServiceMainActivity;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

    private MessageListBinding binding;
    private RecyclerView recyclerView;
    /**
     * Holds the loaded messages. Its item count serves as the paging offset and as the reload
     * size.
     */
    private InviteMessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_message_center);

        bindActionBar();
        // Only pulling from the end is enabled, and that pull is used to load more.
        binding.messageList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView = binding.messageList.getRefreshableView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        setupAdapter();
        setupRefresh();
        // The check keeps EventBus from being registered twice for this instance. onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //每次进入通知列表都要去刷新一下
        requestMessages(10, 0, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        }
    }

    /**
     * Any Triplet posted on the bus reloads the first 10 messages on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventArticleRead(Triplet info) {
        requestMessages(10, 0, false);
    }

    private void bindActionBar() {
        binding.toolBar.leftButton.setImageResource(R.drawable.public_ic_back);
        binding.toolBar.leftButton.setOnClickListener(this);
        binding.toolBar.titleText.setText(R.string.message_center);
    }

    private void setupRefresh() {
        binding.messageList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Every pull event stamps the label with the current time.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdatedText());
                // Loading more waits until the pull from the end has returned to RESET. It is
                // posted, so it runs after this event has been handled.
                if (state == PullToRefreshBase.State.RESET && direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    binding.messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMore();
                            binding.messageList.onRefreshComplete();
                        }
                    });
                }
                // The refresh view is completed on every pull event, whichever branch ran above.
                refreshView.onRefreshComplete();
            }
        });
    }

    private String getLastUpdatedText() {
        String updateTime = DateUtils.formatTime(System.currentTimeMillis(), DateUtils.DATE_TIME_FORMAT);
        return String.format(getString(R.string.last_updated), updateTime);
    }

    protected void loadMore() {
        // Despite the name, this is an item offset. With 23 items loaded, it asks for 10 starting
        // at offset 23.
        int pageNo = messageAdapter.getItemCount();
        requestMessages(10, pageNo, true);
        binding.messageList.onRefreshComplete();
    }

    private void setupAdapter() {
        // The adapter is made only once. The click listener is added on each call, and onCreate
        // calls this once.
        if (messageAdapter == null) {
            messageAdapter = new InviteMessageAdapter(R.layout.recycler_item_message_center);
        }
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.addClickListeners(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                onItemAction(v, position);
            }
        });
    }

    /**
     * size and offset go straight to the server. isMore chooses between appending to the list and
     * replacing it.
     */
    private void requestMessages(int size, int offset, boolean isMore) {

        addSubscription(HomeListApi.fetchList(AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
                size, offset).subscribe(new ProgressSubScribe<List<ArticleMessage>>(this) {
            @Override
            public void onNext(List<ArticleMessage> data) {
                handleMessages(data);
            }

            public void handleMessages(List<ArticleMessage> data) {
                // ProgressSubScribe's own onNext runs before the adapter changes.
                super.onNext(data);
                if (isMore) {
                    messageAdapter.addItems(data);
                } else {
                    messageAdapter.setItems(data);
                }
            }
        }));

    }


    private void onItemAction(View v, int position) {
        // position indexes the adapter's current items. The agree and reject buttons are checked
        // before the item type.
        ArticleMessage message = messageAdapter.getItems().get(position);
        if (v.getId() == R.id.tv_msg_reject) {
            // Rejects with flag false. When it succeeds, the list is reloaded from offset 0 at its
            // current length. For example, 30 loaded items means a request for 30 at offset 0, so
            // the list keeps its length.
            addSubscription(HomeListApi.fetchTaskWithFlag(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), message.getMessageId(), false)
                    .subscribe(new ProgressSubScribe<TaskResult>(this) {
                @Override
                public void onNext(TaskResult data) {
                    handleResult(data);
                }

                public void handleResult(TaskResult data) {
                    super.onNext(data);
                    //status 改变后通知
                    requestMessages(messageAdapter.getItemCount(), 0, false);
                }
            }));
            // Returning stops the tap from also reaching the type switch below.
            return;
        }
        if (v.getId() == R.id.tv_msg_agree) {
            // Same as the reject path but with flag true.
            addSubscription(HomeListApi.fetchTaskWithFlag(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), message.getMessageId(), true)
                    .subscribe(new ProgressSubScribe<TaskResult>(this) {
                @Override
                public void onNext(TaskResult data) {
                    handleResult(data);
                }

                public void handleResult(TaskResult data) {
                    super.onNext(data);
                    //status 改变后通知
                    requestMessages(messageAdapter.getItemCount(), 0, false);
                }
            }));
            return;
        }
        // Type 0, and any type not listed, does nothing.
        switch (message.getType()) {
            case 9:// 跳转个人资料
                SettingPersonalInfoActivity.start(this);
                break;
            case 7:// 文章
                // getArticleId must hold a numeric string, because Integer.parseInt throws on
                // anything else.
                InformationDetailActivity.start(this, Integer.parseInt(message.getContent().getArticleId()));
                break;
            case 8:




                // Without a network connection it shows a toast and opens nothing.
                if (!NetworkUtils.isConnected(this)) {
                    Toast.makeText(this, R.string.error_net_connect, Toast.LENGTH_SHORT).show();
                    return;
                }
                ProfileActivity.startWithParams(this, AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
                "_dynamic", getResources().getString(com.sellarel.subscribe.R.string.profile_qa), 0, null);
                break;
            case 10:
                InformationDetailActivity.start(this,Integer.parseInt(message.getContent().getArticleId()));
                break;


            case 5:
            case 6:
                // Fetches the message's service by id and opens its intro page with the result.
                addSubscription(ServiceApiController.getServiceData(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), message.getServiceId())
                        .subscribe(new ProgressSubScribe<ServiceInfo>(this) {

                            @Override
                            public void onNext(ServiceInfo data) {
                                handleService(data);
                            }

                            public void handleService(ServiceInfo data) {
                                super.onNext(data);
                                ServiceIntroActivity.start(MessageCenterActivity.this, AccountProxy.getInstance().getCurrentAccount(), data);
                            }

                        }));
                break;
            case 0:
                break;
            case 13:
            case 15:
                // Fetches the service list and searches it for the message's serviceId. If that
                // service refreshSubscribed, its main page opens. Otherwise a toast is shown.
                addSubscription(ServiceApiController.getServiceList(null, AccountProxy.getInstance().getCurrentAccount().getAccessToken())
                        .subscribe(new ProgressSubScribe<List<ServiceInfo>>(this) {
                            @Override
                            public void onNext(List<ServiceInfo> data) {
                                handleServices(data);
                            }

                            public void handleServices(List<ServiceInfo> data) {
                                super.onNext(data);
                                ServiceInfo currentService = null;
                                boolean isExistService = false;
                                // The loop stops at the first service whose id matches.
                                for (ServiceInfo service : data) {
                                    if (service.getServiceId() == message.getServiceId()) {
                                        isExistService = true;
                                        currentService = service;
                                        if (currentService.refreshSubscribed()) {
                                            AccountProxy.getInstance().getCurrentAccount();
                                            ServiceMainActivity.start((Context) MessageCenterActivity.this, AccountProxy.getInstance().getCurrentAccount(), currentService, 2);
                                        } else {
                                            ToastUtil.show(MessageCenterActivity.this, "您未关注该工作室");
                                        }
                                        break;
                                    }
                                }

                                // A service not found in the list gets the same toast as one that
                                // is not subscribed.
                                if (!isExistService)
                                    ToastUtil.show(MessageCenterActivity.this, "您未关注该工作室");
                            }

                        }));
                break;
        }
    }
}

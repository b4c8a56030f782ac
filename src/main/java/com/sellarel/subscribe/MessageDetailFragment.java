/*
 * Shows the processing detail of one message in a pull-to-refresh list and, for type 8 messages,
 * counts down the time left in one-second ticks. onViewCreated reads the message and service id
 * from the arguments and builds the adapter. onStart registers on the EventBus, queries the order
 * for the message and, when counting down, schedules countdownTask. The query result is passed to
 * the adapter, its state is copied into the fragment's message and an ExitEvent is posted. When
 * the countdown reaches zero it marks the message closed and posts MessageClosedEvent, which this
 * fragment handles by rebinding the message. onDestroy unregisters, posts the message in a
 * RefreshEvent and drops the handler so that later ticks stop.
 */
package com.sellarel.subscribe;

import android.app.ProgressDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.adapter.MessageDetailAdapter;
import com.sellarel.subscribe.controller.ServiceOrderController;
import com.sellarel.subscribe.databinding.MessageProcessBinding;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.event.MessageClosedEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.widget.FileDownloader;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.lang.ref.SoftReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageDetailFragment extends BaseFragment {

    private MessageProcessBinding binding;
    private MessageDetailAdapter adapter;
    private Message2 message;
    private boolean countingDown = false;
    /**
     * Every use checks get() for null, and onDestroy sets the field itself to null, which makes
     * countdownTask return at its first check.
     */
    private SoftReference<Handler> handlerRef = new SoftReference<>(new Handler());
    private int serviceId;
    // 每秒递减剩余时间，倒计时结束时关闭消息
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {

            // A tick posted before onDestroy can still run after it and ends here.
            if (handlerRef == null) {
                return;
            }
            // Logs the real gap between ticks, which can be longer than the 1000 ms requested.
            FrameworkLog.logDebug("MessageDetailFragment", "period:" + (System.currentTimeMillis() - lastTickTime));
            // The time is decremented before the check. Example: leftTime 3 gives ticks at about 1
            // s, 2 s and 3 s, and after the third leftTime is 0, so no new tick is posted.
            message.setLeftTime(message.getLeftTime() - 1);
            if (message.getLeftTime() > 0 && countingDown) {
                if (handlerRef.get() != null) {
                    // Removing before posting leaves at most one pending tick, so a repeated
                    // schedule does not speed up the countdown.
                    handlerRef.get().removeCallbacks(countdownTask);
                    handlerRef.get().postDelayed(countdownTask, 1000);
                    lastTickTime = System.currentTimeMillis();
                }
            } else if (message.getMsgType() == 8) {
                if (message.getLeftTime() <= 0) {
                    message.setClosed(true);
                    EventBus.getDefault().post(new MessageClosedEvent());
                }
            }
        }
    };
    /**
     * Set on each schedule and read only by the debug log.
     */
    private long lastTickTime = 0L;

    /**
     * The account, message and service id travel as arguments and are read back in onViewCreated,
     * loadOrder and the file event handler.
     */
    public static MessageDetailFragment newInstance(Account account, Message2 msg, int serviceId) {
        MessageDetailFragment fragment = new MessageDetailFragment();

        Bundle data = new Bundle();
        data.putSerializable("Account:current_account", account);
        data.putSerializable("key:message", msg);
        data.putInt("key:service_id", serviceId);

        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Takes effect only if set before onStart, which reads it when deciding whether to start the
     * countdown; returns this for chaining.
     */
    public MessageDetailFragment setCountingDown(boolean countingDown) {
        this.countingDown = countingDown;
        return this;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.message_process, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A message already held across view recreation is kept, so state written by the query and
        // the countdown is not replaced by the argument copy.
        if (message == null && getArguments().containsKey("key:message")) {
            message = (Message2) getArguments().getSerializable("key:message");
        }
        // -1 when the arguments carry no service id.
        serviceId = getArguments().getInt("key:service_id", -1);
        binding = DataBindingUtil.bind(view);
        binding.refreshView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshView.getRefreshableView().setHasFixedSize(false);

        binding.refreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Once a pull from the top resets, the last-updated label is set on the next frame
                // through post.
                if ((state == PullToRefreshBase.State.RESET) && (direction == PullToRefreshBase.Mode.PULL_FROM_START)) {
                    binding.refreshView.post(new Runnable() {

                        @Override
                        public void run() {
                            binding.refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdatedText());

                        }
                    });
                }
                // Each pull event completes the refresh at once, so pulling reloads nothing.
                refreshView.onRefreshComplete();
            }
        });

        // The adapter is kept across view recreation and only attached again to the new list.
        if (adapter == null) {
            Account account = getArguments() == null ? null : (Account) getArguments().getSerializable("Account:current_account");
            adapter = new MessageDetailAdapter(getContext(), account, serviceId);
        }
        binding.refreshView.getRefreshableView().setAdapter(adapter);
    }

    /**
     * Puts the current date and time into the "last_updated" string, which is looked up by name.
     */
    private String getLastUpdatedText() {

        String label = DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_TIME_PATTERN);
        String formatText = getResources().getString(ResourceUtil.getStringId(getActivity(), "last_updated"));

        return String.format(formatText, label);

    }

    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadOrder();

        if (handlerRef.get() != null) {
            // The countdown starts only with a live handler, a type 8 message, time left and
            // countingDown set.
            if (message.getMsgType() == 8 && message.getLeftTime() > 0) {
                if (countingDown) {
                    lastTickTime = System.currentTimeMillis();
                    handlerRef.get().postDelayed(countdownTask, 1000);
                }
            }
        }
    }

    private void loadOrder() {

        Account account = getArguments() == null ? null : (Account) getArguments().getSerializable("Account:current_account");

        int orderId = message == null ? -1 : message.getMessageId();
        // Icon and type name are taken from the current message because they are written onto the
        // query result before it reaches the adapter.
        final String icon = message.getIcon();
        final String typeName = message.getTypeName();
        ServiceOrderController.queryOrder(account.getAccessToken(), orderId).subscribe(new ResultDispatchSubscriber<Message2>(getContext()) {

            @Override
            public void onNext(Message2 message) {
                handleResult(message);
            }

            public void handleResult(final Message2 msg) {
                // 设置图标
                msg.setIcon(icon);
                msg.setTypeName(typeName);
                msg.resolveIcon(getActivity());

                adapter.setMessage(msg);
                //        更新数据源
                message.setState(msg.getState());

                updateActivityTitle();
                // Scrolls to the last item so the newest entry is visible.
                binding.refreshView.getRefreshableView().scrollToPosition(adapter.getItemCount() - 1);

                EventBus.getDefault().post(new ExitEvent());

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // reloadData false with the message as payload lets receivers update their copy without
        // reloading.
        EventBus.getDefault().post(new RefreshEvent().setReloadData(false).setPayload(message));

        handlerRef.clear();
        handlerRef = null;
        if (adapter != null) {
            adapter.releaseHelper();
        }
    }


    public void reloadOrder() {
        loadOrder();
    }

    private void updateActivityTitle() {

        if (getActivity() instanceof MessageDetailActivity) {
            ((MessageDetailActivity) getActivity()).showSubtitle(message.getTypeName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileDownloader.FileInfo info) {

        if (info == null) {
            return;
        }

        // A missing url or a url ending in ".pdf" is downloaded with a progress dialog; any other
        // url opens in MsgWebActivity.
        if (info.url == null || info.url.endsWith(".pdf")) {
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            final FileDownloader fileDownloader = new FileDownloader(progressDialog, info.name, info.url);
            fileDownloader.start("文件下载中...");
        } else {
            Account account = getArguments() == null ? null : (Account) getArguments().getSerializable("Account:current_account");
            // An attachment without a name is titled with its url.
            MsgWebActivity.start(getContext(), account, info.name == null ? info.url : info.name, info.url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageClosedEvent event) {
        // The countdown has already set closed on the same message, so rebinding it makes the
        // adapter show the closed state.
        adapter.setMessage(message);
    }
}

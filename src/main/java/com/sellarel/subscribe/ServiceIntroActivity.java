/*
 * Shows the introduction page of one subscribable service and lets the user follow it, unfollow
 * it, share it or open its price page. The service arrives either as a ServiceInfo in the intent
 * or as an id. onCreate binds whatever object was passed, then loadService fetches fresh data and
 * binds it again through bindService, which also refreshes the menu list. Follow actions call the
 * API controller and, on success, post EmptyEvent on EventBus and close the screen. When joining
 * needs verification, the reason screen is opened with request code 1000, and a successful result
 * reloads the service.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.ImageLoader;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.adapter.ServiceItemAdapter;
import com.sellarel.subscribe.adapter.FreeItemAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.ActivityServiceIntroBinding;
import com.sellarel.subscribe.event.EmptyEvent;
import com.sellarel.subscribe.event.ResultEvent;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;
import com.sellarel.subscribe.share.ShareManager;
import com.sellarel.subscribe.share.ShareRecorder;
import com.sellarel.subscribe.share.ShareResult;
import com.sellarel.subscribe.widget.ListDivider;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.MessageViewHolder;
import com.sellarel.widget.SimpleItemDecoration;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Func1;

public class ServiceIntroActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate and released in onDestroy; shareService hands it the recorded share
     * result so it can show the dialog.
     */
    private ShareManager shareHelper;


    /**
     * Built lazily by refreshMenu on the first bind, so the layout manager, divider and listener
     * are attached once even though bindService runs again after every load.
     */
    private ServiceItemAdapter menuAdapter;
    private FreeItemAdapter detailAdapter;

    private ActivityServiceIntroBinding binding;
    /**
     * Starts as the intent extra, which may be null, and is replaced by each successful
     * loadService response; most click handlers read this field directly.
     */
    private ServiceInfo serviceGroup;
    /**
     * -1 means no id was passed; loadService and shareService use it only while serviceGroup is
     * still null.
     */
    private int serviceId = -1;
    private Account account;
    /**
     * When true, the follow button stays hidden after binding.
     */
    private boolean viewOnly;


    /**
     * Opens by id only, in view-only mode, so the follow button is not shown.
     */
    public static void start(Context context, Account account, int serviceGroupId) {
        start(context, account, null, serviceGroupId, true);
    }

    public static void start(Context context, Account account, int serviceGroupId, boolean viewOnly) {
        start(context, account, null, serviceGroupId, viewOnly);

    }

    /**
     * Opens with an already loaded group and no id; the follow button is shown.
     */
    public static void start(Context context, Account account, ServiceInfo serviceGroup) {
        start(context, account, serviceGroup, -1, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, as ServiceMainActivity and
     * ServiceMenuActivity do with getBaseContext(). These extra keys must match the ones read in
     * onCreate.
     */
    public static void start(Context context, Account account, ServiceInfo serviceGroup, int serviceGroupId, boolean viewOnly) {
        Intent i = new Intent(context, ServiceIntroActivity.class);
        i.putExtra("Account:current_account", (Serializable) account);
        i.putExtra("key:service_id", serviceGroupId);
        i.putExtra("key:service_group", serviceGroup);
        i.putExtra("key:service_view_only", viewOnly);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceGroup = (ServiceInfo) getIntent().getSerializableExtra("key:service_group");
        serviceId = getIntent().getIntExtra("key:service_id", -1);
        viewOnly = getIntent().getBooleanExtra("key:service_view_only", false);

        // With neither a group nor a non-negative id there is nothing to load, so the screen is
        // closed.
        if (serviceGroup == null && serviceId < 0) {
            finish();
        }
        account = (Account) getIntent().getSerializableExtra("Account:current_account");
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_intro);
        // Hidden first; bindService shows it only once a group is bound and viewOnly is false.
        binding.btnFocuse.setVisibility(View.GONE);
        setupRecyclerView();
        // Shows the intent's group right away, if there is one, so the page is filled while
        // loadService runs; a null group is ignored.
        bindService(serviceGroup);
        loadService();
        bindListeners();

        shareHelper = new ShareManager();
        shareHelper.init(this);
    }


    public void setupRecyclerView() {
        detailAdapter = new FreeItemAdapter();
        binding.rlvFreeContent.setLayoutManager(new FullyLinearLayoutManager(this));
        binding.rlvFreeContent.addItemDecoration(new SimpleItemDecoration(this));
        binding.rlvFreeContent.setAdapter(detailAdapter);
    }

    public void loadService() {
        // Prefers the current group's id, so a reload after verification uses the group's id even
        // when the screen was opened by id.
        int id = serviceGroup != null ? serviceGroup.getServiceId() : serviceId;
        addSubscription(ServiceApiController.getServiceData(account.getAccessToken(), id)
                .subscribe(new ServiceResultSubscriber<ServiceInfo>(this) {

                    @Override
                    public void onNext(ServiceInfo serviceGroup) {
                        // The fresh object replaces the field before binding because refreshMenu
                        // and the click handlers read the field, not the parameter.
                        ServiceIntroActivity.this.serviceGroup = serviceGroup;
                        ServiceIntroActivity.this.serviceGroup.refreshSubscribed();
                        bindService(serviceGroup);
                    }

                    @Override
                    public boolean isErrorHandled(int errorCode) {
                        // Error code 47700 closes the screen; the base class still decides whether
                        // the error counts as handled.
                        if (errorCode == 47700) {
                            finish();
                        }
                        return super.isErrorHandled(errorCode);
                    }
                })
                );


    }


    // arg1: 0 scrolls back to the top, 1 scrolls until the header is hidden
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) {
                binding.scroller.scrollTo(0, 0);
            } else if (msg.arg1 == 1) {
                // The header is hidden once the page has scrolled by the header height minus the
                // toolbar height, the same offset onScrollChange treats as full opacity.
                int top = binding.rlHeader.getHeight() - binding.toolbarLayout.getHeight();
                binding.scroller.scrollTo(0, top);
            }
        }
    };


    private void bindListeners() {

        binding.ivBack.setOnClickListener(this);
        binding.ivShare.setOnClickListener(this);
        binding.llPrice.setOnClickListener(this);
        binding.btnFocuse.setOnClickListener(this);

        binding.scroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // top is the scroll distance at which the header sits fully under the toolbar.
                int top = binding.rlHeader.getHeight() - binding.toolbarLayout.getHeight();
                // A zero distance keeps the toolbar transparent, and it also keeps the division in
                // the fade branch from dividing by zero.
                if (top == 0) {
                    binding.toolbarLayout.setBackgroundColor(0);
                    binding.toolbarTitle.setTextColor(0x00FFFFFF);
                }else if (scrollY > top) {
                    binding.toolbarLayout.setBackgroundColor(0xFF0D9DF0);
                    binding.toolbarTitle.setTextColor(0xFFFFFFFF);
                    cancelScheduledScroll();
                } else if (scrollY > 0) {
                    // fade the toolbar in with the scroll offset
                    int alpha = scrollY * 255 / top;
                    // Example: with top 400 and scrollY 300, alpha is 300*255/400 = 191, shifted
                    // into the top byte so that both colors get that opacity. Because 300 > 200, a
                    // snap to hide the header is scheduled, while scrollY 200 would schedule a
                    // snap back to the top.
                    int color = alpha << 24;
                    binding.toolbarLayout.setBackgroundColor(0x000D9DF0 + color);
                    binding.toolbarTitle.setTextColor(0x00FFFFFF + color);
                    // Rescheduled on every scroll event, so the snap runs only 200 ms after
                    // scrolling stops inside the fade range.
                    scheduleScroll(scrollY > top / 2 ? 1 : 0);
                } else {
                    // At the very top the toolbar is fully transparent and any pending snap is
                    // dropped.
                    binding.toolbarLayout.setBackgroundColor(0x0000000);
                    binding.toolbarTitle.setTextColor(0x00FFFFFF);
                    cancelScheduledScroll();
                }
            }
        });


    }

    private void scheduleScroll(int id) {
        // Cancelling first keeps at most one snap pending, because every snap message uses what 0,
        // which is what cancelScheduledScroll removes.
        cancelScheduledScroll();
        Message m = scrollHandler.obtainMessage(0);
        m.arg1 = id;
        scrollHandler.sendMessageDelayed(m, 200);
    }

    private void cancelScheduledScroll() {
        scrollHandler.removeMessages(0);
    }

    /**
     * Returns early for null, which happens in onCreate when only an id was passed.
     */
    private void bindService(ServiceInfo service) {
        if (service == null) {
            return;
        }
        // The avatar is loaded only when a URL is present; otherwise the view keeps what it
        // already shows.
        if (!TextUtils.isEmpty(service.getAvatar())) {
            ImageLoader.display(service.getAvatar(), binding.ivTeamIcon);
        }
        binding.setTeam(service);
        binding.tvTeamName.setText(service.getTitle());
        binding.tvTeamName.setSelected(true);
        // Hospital and department are joined with one space; Java string concatenation turns a
        // null part into the text "null".
        String teamHospital = service.getOwnerHospital() + " " + service.getOwnerDepartment();
        binding.tvTeamHospital.setText(teamHospital);
        binding.tvBrief.setText(service.getIntroduction());
        binding.tvGoodAtContent.setText(service.getSpecialty());
        binding.tvTeamDataContent.setText(service.getAttention());
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        binding.ivHot.setVisibility(service.isDigest() ? View.VISIBLE : View.INVISIBLE);
        detailAdapter.setItems(service.getFreeItems());
        binding.btnFocuse.setVisibility(viewOnly ? View.GONE : View.VISIBLE);
        refreshMenu();

    }

    private void refreshMenu() {

        if(menuAdapter==null){
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            binding.rvServiceItems.setLayoutManager(manager);
            binding.rvServiceItems.addItemDecoration(new ListDivider(this, 0));

            menuAdapter = new ServiceItemAdapter(this);
            binding.rvServiceItems.setAdapter(menuAdapter);

            menuAdapter.setListener(new MessageViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(Object data) {
                }
            });

        }
        // Reads the field, so it must run after serviceGroup is set; the item click listener above
        // does nothing.
        menuAdapter.setItems(serviceGroup.getServiceMenu());
        binding.llInfoAll.requestLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_share) {
            shareService();
        } else if (id == R.id.ll_price) {
            // The price page opens only when a price URL exists; its title is the text currently
            // shown in the price view.
            if (serviceGroup != null && !TextUtils.isEmpty(serviceGroup.getPriceUrl())) {
                WebViewActivity.start(getBaseContext(), account, new StatusMenu.StatusMenuBuilder().setUrl(serviceGroup.getPriceUrl()).setTitle(binding.tvTeamPrice.getText().toString()));
            }
        } else if (id == R.id.btn_focuse) {//follow
            // A subscribed group is unfollowed; an unsubscribed group with a pending application
            // ignores the tap.
            if (serviceGroup.isSubscribed()) {
                cancelSubscription();
            } else if (!serviceGroup.isApplying()) {
                subscribeService();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code given to ServiceVerificationReasonActivity; a successful
        // submission reloads the service to show its new state.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadService();
        }
    }

    private void cancelSubscription() {
        addSubscription(ServiceApiController.deleteService(account.getAccessToken(), serviceGroup.getServiceId(), true).subscribe(
                new ServiceResultSubscriber<TaskResult>(this, new SimpleDialogProgress(this)) {
                    @Override
                    public void onNext(TaskResult result) {
                        // ServiceMainActivity finishes when it receives EmptyEvent, and this
                        // screen closes too.
                        EventBus.getDefault().post(new EmptyEvent());
                        finish();
                    }
                })
        );
    }

    @Override
    protected void onDestroy() {
        // The share helper is released before the base class tears down.
        shareHelper.release();
        super.onDestroy();
    }

    private void subscribeService(){
        // Groups that need verification go to the reason screen instead of calling the API here;
        // that screen's result comes back through onActivityResult.
        if (serviceGroup.isJoinVerificationRequired()) {
            //提交申请
            ServiceVerificationReasonActivity.start(this, account, serviceGroup, 1000);
        } else {
            //subscribe the service directly
            addSubscription(ServiceApiController.addOrDeleteService(account.getAccessToken(), serviceGroup.getServiceId(), false, null).subscribe(
                    new ServiceResultSubscriber<TaskResult>(this, new SimpleDialogProgress(this)) {
                        @Override
                        public void onNext(TaskResult result) {
                            // Besides EmptyEvent, a ResultEvent carrying the group is posted for
                            // other subscribers, then the screen closes.
                            EventBus.getDefault().post(new EmptyEvent());
                            EventBus.getDefault().post(new ResultEvent(serviceGroup));
                            finish();
                        }
                    })
            );
        }
    }

    private void shareService() {
        // Uses the loaded group's id if there is one, otherwise the intent id.
        addSubscription(
                ShareRecorder.recordInviteServiceShare(account.getAccessToken(), serviceGroup != null ? serviceGroup.getServiceId() : serviceId)
                        .filter(new Func1<ShareResult, Boolean>() {
                            @Override
                            public Boolean call(ShareResult shareResult) {
                                // Only a non-null result with code 0 passes, so a failed record
                                // shows no share dialog.
                                return (shareResult != null && shareResult.getCode() == 0);
                            }
                        })
                        .subscribe(
                                new ProgressSubScribe<ShareResult>(this) {
                                    @Override
                                    public void onNext(ShareResult result) {
                                        // The base subscriber runs first, then the dialog is shown
                                        // with the recorded result.
                                        super.onNext(result);
                                        shareHelper.showShareDialog(result);
                                    }
                                }
                        )
        );
    }


}

/*
 * Shows one doctor invitation, carried in the launching intent as a serialized HomeMessage, and
 * lets the user accept or reject it, open the service intro, or fetch the service before opening
 * either its main page or the verification-reason screen. initUI and postInitUI both dereference
 * the invitation read in preLoadData, so it must already be set when they run. Each network action
 * is registered through addSubscription and reports through a ProgressSubScribe bound to this
 * activity.
 */
package com.sellarel.cloud.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.presenter.HomeListApi;
import com.sellarel.cloud.home.bean.HomeMessage;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.kidney.databinding.DoctorInviteItemBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.subscribe.ServiceIntroActivity;
import com.sellarel.subscribe.ServiceMainActivity;
import com.sellarel.subscribe.ServiceVerificationReasonActivity;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.AvatarTransformation;

import rx.functions.Func1;

public class DoctorInvitationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once from the intent extra. Its accepted value is changed only locally: to 1 after a
     * successful accept, or to 2 after a successful reject.
     */
    private HomeMessage invitation;

    /**
     * Created in initUI by DataBindingUtil; postInitUI and the click handlers assume it is already
     * set.
     */
    private DoctorInviteItemBinding binding;

    /**
     * Puts the invitation under the same extra key that preLoadData reads. FLAG_ACTIVITY_NEW_TASK
     * lets callers pass a non-activity context, such as the application context.
     */
    public static void start(Context context, HomeMessage invitation) {
        Intent starter = new Intent(context, DoctorInvitationActivity.class);
        starter.putExtra("home_message_doctor_invitation", invitation);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Callers must supply this extra, because initUI reads the title from the invitation
        // without a null check.
        invitation = (HomeMessage) getIntent().getSerializableExtra("home_message_doctor_invitation");
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Inflates the layout and returns the binding in one step, so the toolbar and image views
        // below are reached through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_doctor_invitation);

        binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolBar.actionbarTitle.setText(invitation.getInsideTitle());

        // The avatar URL is loaded with DiskCacheStrategy.DATA, which caches the fetched source
        // data on disk, and is shaped by AvatarTransformation before it is shown in iconImage.
        ImageLoader.with(this).load(invitation.getAvatar()).diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(new AvatarTransformation())
                .into(binding.iconImage);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        binding.setInvite(invitation);
        // All six views share this activity as their click listener, and onClick tells them apart
        // by view id.
        binding.toolBar.actionbarLeft.setOnClickListener(this);
        binding.rejectText.setOnClickListener(this);
        binding.agreeText.setOnClickListener(this);
        binding.actionText.setOnClickListener(this);
        binding.descLayout.setOnClickListener(this);
        binding.dateText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The back arrow's id comes from the widget module's R class and the others from this
        // app's R class; any id that is not matched falls to default and does nothing.
        switch (view.getId()) {
            case R.id.rl_desc:
                // Opens the service intro for the current account and the invitation's service id,
                // without any network call.
                ServiceIntroActivity.start(this, AccountProxy.getInstance().getCurrentAccount(), invitation.getServiceId());
                break;
            case com.sellarel.widget.R.id.actionbar_left:
                finish();
                break;
            case R.id.tv_agree:
                // Accept sends the item id with flag true. The predicate passes only a non-null
                // result with error code 0, and onNext then sets accepted to 1.
                addSubscription(HomeListApi.fetchTaskWithFlag(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), invitation.getItemId(), true)
                        .filter(new Func1<TaskResult, Boolean>() {
                            @Override
                            public Boolean call(TaskResult taskResult) {
                                return taskResult != null && taskResult.getErrorCode() == 0;
                            }
                        }).subscribe(new ProgressSubScribe<TaskResult>(DoctorInvitationActivity.this) {
                            @Override
                            public void onNext(TaskResult taskResult) {
                                super.onNext(taskResult);
                                invitation.setAccepted(1);
                            }
                        }));
                break;
            // Reject mirrors accept but sends flag false. A result that the predicate drops leaves
            // accepted unchanged, so a failed reject keeps the previous state.
            case R.id.tv_reject:
                addSubscription(HomeListApi.fetchTaskWithFlag(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), invitation.getItemId(), false)
                        .filter(new Func1<TaskResult, Boolean>() {
                            @Override
                            public Boolean call(TaskResult taskResult) {
                                return taskResult != null && taskResult.getErrorCode() == 0;
                            }
                        }).subscribe(new ProgressSubScribe<TaskResult>(DoctorInvitationActivity.this) {
                            @Override
                            public void onNext(TaskResult taskResult) {
                                super.onNext(taskResult);
                                invitation.setAccepted(2);
                            }

                        }));
                break;
            // Fetches the service data first. A null result is filtered out, so handleService
            // never runs and neither a toast nor a screen appears.
            case R.id.tv_ask_doctor:
                addSubscription(ServiceApiController.getServiceData(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), invitation.getServiceId())
                        .filter(new Func1<ServiceInfo, Boolean>() {
                            @Override
                            public Boolean call(ServiceInfo serviceInfo) {
                                return serviceInfo != null;
                            }
                        }).subscribe(new ProgressSubScribe<ServiceInfo>(this) {
                            @Override
                            public void onNext(ServiceInfo serviceInfo) {
                                // onNext only delegates. handleService calls super.onNext itself,
                                // so the progress subscriber's base handling still runs for every
                                // delivered item.
                                handleService(serviceInfo);
                            }

                            // super.onNext runs first. The service main screen opens only when
                            // refreshSubscribed() is true; otherwise a toast is shown and nothing
                            // opens.
                            protected void handleService(ServiceInfo serviceInfo) {
                                super.onNext(serviceInfo);
                                if (!serviceInfo.refreshSubscribed()) {
                                    ToastUtil.show(DoctorInvitationActivity.this, "\u60a8\u8fd8\u672a\u5173\u6ce8\u672c\u5de5\u4f5c\u5ba4");
                                    return;
                                }
                                // The current account is read again when the response arrives
                                // rather than captured when the request starts.
                                Account mAccount = AccountProxy.getInstance().getCurrentAccount();
                                ServiceMainActivity.start(DoctorInvitationActivity.this, mAccount, serviceInfo);
                            }
                        }));
                break;
            // Uses the same fetch as the ask-doctor case with the branch inverted: a subscribed
            // service only gets a toast, and an unsubscribed one opens
            // ServiceVerificationReasonActivity.
            case R.id.tv_subscribe_again:
                addSubscription(ServiceApiController.getServiceData(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), invitation.getServiceId())
                        .filter(new Func1<ServiceInfo, Boolean>() {
                            @Override
                            public Boolean call(ServiceInfo serviceInfo) {
                                return serviceInfo != null;
                            }
                        }).subscribe(new ProgressSubScribe<ServiceInfo>(this) {
                            @Override
                            public void onNext(ServiceInfo serviceInfo) {
                                handleService(serviceInfo);
                            }

                            protected void handleService(ServiceInfo serviceInfo) {
                                super.onNext(serviceInfo);
                                if (serviceInfo.refreshSubscribed()) {
                                    ToastUtil.show(DoctorInvitationActivity.this, "\u60a8\u5df2\u5173\u6ce8\u672c\u5de5\u4f5c\u5ba4");
                                    return;
                                }
                                ServiceVerificationReasonActivity.start(DoctorInvitationActivity.this, AccountProxy.getInstance().getCurrentAccount(),
                                        serviceInfo, 8);
                            }
                        }));
                break;
            default:
                break;
        }
    }
}

/*
 * Lets the user send a reason for joining a service that requires verification.
 * ServiceIntroActivity starts it for a result and passes the account and ServiceInfo; the reason
 * field is prefilled with text built from the account's nickname. Sending submits the trimmed
 * reason to the API. On success it shows a toast, sets RESULT_OK and closes, which makes the
 * caller reload the service. The back button closes with RESULT_CANCELED.
 */
package com.sellarel.subscribe;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.ActivityServiceVerificationReasonBinding;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;

import java.io.Serializable;

public class ServiceVerificationReasonActivity extends BaseActivity implements View.OnClickListener {


    private ActivityServiceVerificationReasonBinding binding;
    private Account account;
    private ServiceInfo serviceGroup;

    /**
     * The requestCode comes back to the caller's onActivityResult; ServiceIntroActivity passes
     * 1000.
     */
    public static void start(BaseActivity context, Account account, ServiceInfo serviceGroup, int requestCode) {
        Intent i = new Intent(context, ServiceVerificationReasonActivity.class);
        i.putExtra("Account:current_account", (Serializable) account);
        i.putExtra("key:service_group", serviceGroup);
        context.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = (Account) getIntent().getSerializableExtra("Account:current_account");
        serviceGroup = (ServiceInfo) getIntent().getSerializableExtra("key:service_group");
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_verification_reason);
        // setupToolbar needs the binding, so it runs after setContentView.
        setupToolbar();

        //set verification reason
        binding.cetVerificationReason.setText("我是" + account.getNickname());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.actionbar_right_txt) {
            submitReason();
        }
    }

    /**
     * init toolbar
     */
    private void setupToolbar() {
        binding.includedToolbar.leftButton.setImageResource(R.drawable.public_ic_back);
        binding.includedToolbar.leftButton.setOnClickListener(this);
        binding.includedToolbar.titleText.setText(R.string.verification_title);
        binding.includedToolbar.rightTextButton.setText(R.string.verification_title_send);
        binding.includedToolbar.rightTextButton.setOnClickListener(this);
    }

    private void submitReason() {
        // The trimmed text is sent as it is; an empty reason is still submitted.
        String verificationReason = binding.cetVerificationReason.getText().toString().trim();
        // This is the same call ServiceIntroActivity uses to join directly, with the reason in
        // place of null.
        addSubscription(ServiceApiController.addOrDeleteService(account.getAccessToken(), serviceGroup.getServiceId(), false, verificationReason).subscribe(
                new ServiceResultSubscriber<TaskResult>(this, new SimpleDialogProgress(this)) {
                    @Override
                    public void onNext(TaskResult result) {
                        ToastUtil.show(ServiceVerificationReasonActivity.this, "已发送");
                        // RESULT_OK makes ServiceIntroActivity reload the service.
                        setResult(RESULT_OK);
                        finish();
                    }
                })
        );
    }

}

/*
 * Shows a service agreement in a web view and, when the user agrees, records acceptance with the
 * API and then opens the service. The page URL, the account, the ServiceInfo and an optional
 * ConsultService come from intent extras, and the page is loaded in onStart. After acceptance the
 * activity sets RESULT_OK and then closes. Before closing, it opens nothing when an onResult extra
 * is present; otherwise it opens the main screen, a web view, an external browser or
 * ServiceLauncher, depending on the menu and the group's open type. Declining closes without
 * setting a result.
 */
package com.sellarel.subscribe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.databinding.ActivityServiceProtocolBinding;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.subscribe.controller.ServiceApiController;

public class ServiceProtocolActitity extends BaseActivity implements View.OnClickListener {

    private Account account;
    private ServiceInfo serviceGroup;
    /**
     * Null when only the group was passed; agreeProtocol then opens ServiceMainActivity.
     */
    private ConsultService serviceMenu;
    private ActivityServiceProtocolBinding binding;



    private void setupToolbar() {

        binding.includedToolbar.titleText.setText("服务协议");
        binding.includedToolbar.leftButton.setImageResource(R.drawable.public_ic_back);
        binding.includedToolbar.leftButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_protocol);
        setupToolbar();
        account = (Account) getIntent().getSerializableExtra(Account.TAG);

        serviceGroup = (ServiceInfo) getIntent().getSerializableExtra("ServiceGroup");
        serviceMenu = (ConsultService) getIntent().getSerializableExtra("ServiceMenu");

        // The web view gets the account before any page is loaded in onStart.
        binding.webProtocol.setAccount(account);
        binding.tvAgree.setOnClickListener(this);
        binding.tvNotagree.setOnClickListener(this);

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Loaded in onStart, so the page loads again each time the activity becomes visible again.
        binding.webProtocol.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left)
            finish();
        else if (v.getId() == R.id.tv_agree) {
            agreeProtocol();
        } else if (v.getId() == R.id.tv_notagree) {
            rejectProtocol();
        }
    }


    private void agreeProtocol() {
        // Sends Y as the acceptance flag for the group's id; nothing else happens unless the call
        // succeeds.
        addSubscription(ServiceApiController.acceptService(account.getAccessToken(), serviceGroup.getServiceId(), "Y")
                .subscribe(
                        new ServiceResultSubscriber<TaskResult>(this, new SimpleDialogProgress(this)) {

                            @Override
                            public void onNext(TaskResult result) {
                                // Set before any branch, so every successful path reports
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                // Only the presence of the onResult extra matters, not its value;
                                // in that case nothing is opened here.
                                if ( getIntent().getStringExtra("onResult") != null) {
                                    finish();
                                    return;
                                } else if (serviceMenu == null) {
                                    ServiceMainActivity.start(ServiceProtocolActitity.this, account, serviceGroup);
                                } else {
                                    // The menu takes the group's receiver type before it is
                                    // opened.
                                    serviceMenu.setReceiverType(serviceGroup.getReceiverType());
                                    // Group-type menus open according to the group's open type:
                                    // empty opens ServiceMainActivity, "webview" opens
                                    // WebViewActivity with the group URL, and any other value
                                    // hands the URL to the system VIEW intent.
                                    if (TextUtils.equals(serviceMenu.getType(), ConsultService.TYPE_GROUP)) {
                                        if (TextUtils.isEmpty(serviceGroup.getOpenType())) {
                                            ServiceMainActivity.start(ServiceProtocolActitity.this, account, serviceGroup);
                                        } else if (TextUtils.equals("webview", serviceGroup.getOpenType())) {
                                            WebViewActivity.start(ServiceProtocolActitity.this, account, new StatusMenu.StatusMenuBuilder().setUrl(serviceGroup.getUrl()));
                                        } else {
                                            Intent intent = new Intent("android.intent.action.VIEW");
                                            // An empty group URL falls back to a fixed address.
                                            Uri content_url = Uri.parse(TextUtils.isEmpty(serviceGroup.getUrl()) ? "http://www.healthvendor.example" : serviceGroup.getUrl());
                                            intent.setData(content_url);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // Any other menu type is handed to ServiceLauncher.
                                        ServiceLauncher.launchService(account, ServiceProtocolActitity.this, serviceMenu);
                                    }


                                }
                                finish();
                            }
                        }
                )
        );
    }

    private void rejectProtocol() {
        // No result is set, so a caller that started this screen for a result gets
        // RESULT_CANCELED.
        finish();
    }


}

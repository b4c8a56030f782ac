/*
 * Shows a service's name, tip and HTML description, with a help icon that opens the call-help
 * dialog for the account. The arguments use the same keys as ServiceBuyFragment and are read in
 * onCreateView before any binding. A granted CALL_PHONE permission starts a call intent.
 */
package com.sellarel.subscribe.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.ServiceHeadBinding;
import com.sellarel.subscribe.model.ConsultService;

public class ServiceFreeHintFragment extends BaseFragment {

    ServiceHeadBinding binding;

    private Account account;
    private ConsultService menu;
    private ConsultService.ServiceDetail menuItem;

    /**
     * Stores the service and account under the keys onCreateView reads back. The fragment must be
     * created through here.
     */
    public static ServiceFreeHintFragment newInstance(ConsultService detail, Account account) {

        ServiceFreeHintFragment fragment = new ServiceFreeHintFragment();

        Bundle b = new Bundle();
        b.putSerializable("ServiceMenu", detail);
        b.putSerializable(Account.TAG, account);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_service_free_hint, container, false);

        menu = (ConsultService) getArguments().getSerializable("ServiceMenu");
        // menuItem is the service's extension detail, and all bound text comes from it.
        menuItem = menu.getExtension();
        account = (Account) getArguments().getSerializable(Account.TAG);

        bindMenuItem();

        return binding.getRoot();

    }

    //将传递过来的数据,赋值给控件
    private void bindMenuItem() {
        binding.tvType.setText(menuItem.name);
        binding.tvTip.setText(menuItem.tip);
        // Uses the HTML form of the content. ServiceBuyFragment shows the plain-text form.
        binding.tvDesc.setText(menuItem.getHtmlContent());

        binding.ivCallHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callHelp();
            }
        });

    }

    private void callHelp() {
        // The host activity must be a BaseActivity for this cast to succeed.
        CallHelpDialog.show((BaseActivity) getActivity(), account);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the call only for a CALL_PHONE entry whose matching grant result is
        // PERMISSION_GRANTED.
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.CALL_PHONE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:")));
                }
            }
        }
    }

}

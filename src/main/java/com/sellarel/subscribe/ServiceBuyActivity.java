/*
 * Reads the service item and the account from the intent extras written by start, sets the
 * toolbar's back icon and title, and puts one page into the service_fragment container. createPage
 * picks the page by type first, then by whether the item's extension offers any choices. The click
 * listener is set only on the toolbar's back button, so onClick just closes the screen.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.databinding.ServiceFragmentBinding;
import com.sellarel.subscribe.fragment.ServiceBuyFragment;
import com.sellarel.subscribe.fragment.ServiceFreeHintFragment;
import com.sellarel.subscribe.fragment.TelInquiryFragment;
import com.sellarel.subscribe.fragment.VisitFragment;
import com.sellarel.subscribe.model.ConsultService;

import java.io.Serializable;

/**
 * Buys one service item: a post-visit guidance form (visit), a phone consult form (tel_consult),
 * or a period of a package, monthly, recipe or follow-up service. An item with no period to choose
 * only shows its text and the call-help button.
 */
public class ServiceBuyActivity extends BaseActivity implements View.OnClickListener {

    private ServiceFragmentBinding binding;

    public static void start(Context context, ConsultService serviceMenu, Account account) {
        Intent intent = new Intent(context, ServiceBuyActivity.class);
        intent.putExtra("ServiceMenu", serviceMenu);
        // The account is cast to Serializable so that the Serializable overload of putExtra is
        // chosen. onCreate reads it back with getSerializableExtra under the same key.
        intent.putExtra(Account.TAG, (Serializable) account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_des_2);
        Account account = (Account) getIntent().getSerializableExtra(Account.TAG);
        ConsultService serviceMenu = (ConsultService) getIntent().getSerializableExtra("ServiceMenu");

        binding.toolBarImg.leftButton.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.toolBarImg.leftButton.setOnClickListener(this);
        binding.toolBarImg.titleText.setText(serviceMenu.getName());

        // After a recreation the fragment manager restores the page itself, so only a fresh start
        // adds it. Otherwise a new page would replace the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.service_fragment, createPage(serviceMenu, account)).commit();
        }
    }

    private Fragment createPage(ConsultService serviceMenu, Account account) {
        String type = serviceMenu.getType();
        if (TextUtils.equals(type, ConsultService.VISIT)) {
            return VisitFragment.newInstance(serviceMenu, account);
        } else if (TextUtils.equals(type, ConsultService.TEL_CONSULT)) {
            return TelInquiryFragment.newInstance(serviceMenu, account);
        }
        ConsultService.ServiceDetail detail = serviceMenu.getExtension();
        // A null extension, a null select list and an empty one all mean there is no period to
        // choose. For example, a monthly item whose select list is empty shows the free hint page.
        if (detail == null || detail.select == null || detail.select.isEmpty()) {
            return ServiceFreeHintFragment.newInstance(serviceMenu, account);
        }
        return ServiceBuyFragment.newInstance(serviceMenu, account);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}

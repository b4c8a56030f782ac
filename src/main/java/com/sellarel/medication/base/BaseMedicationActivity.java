package com.sellarel.medication.base;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;

/**
 * The medication screens: initViews sets the content view, then initActionBar sets up the title
 * bar in it; account is the account whose medications are shown.
 */
public abstract class BaseMedicationActivity extends BaseActivity {

    protected Account account;

    protected Account userData;

    @Override
    protected void initUI() {
        super.initUI();
        initViews();
        initActionBar();
    }

    protected abstract void initViews();

    protected abstract void initActionBar();
}

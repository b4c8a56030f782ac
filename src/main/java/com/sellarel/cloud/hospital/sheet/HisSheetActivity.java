/*
 * Hosts the sheet screens: a list fragment and two detail fragments swapped into one container,
 * with the account, patient list and selected sheet kept here for the fragments to read through
 * getters. start passes the account, patient list and an initial screen id as intent extras, and
 * initUI reads them and opens screen 1, 2 or 3. showJYDetail and showJCDetail store the sheet
 * before replacing the fragment, because those fragments read getSheetInfo when they attach. Back
 * handling finishes the activity when at most one entry remains on the back stack; otherwise it
 * pops one.
 */
package com.sellarel.cloud.hospital.sheet;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.cloud.hospital.bean.HisSheetInfo;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;

import java.io.Serializable;

public class HisSheetActivity extends BaseActivity {

    private Account account;
    private HisPatientList patientList;
    private HisSheetInfo sheetInfo;

    public HisPatientList getPatientList(){
        return patientList;
    }

    public Account getAccount() {
        return account;
    }

    public HisSheetInfo getSheetInfo() {
        return sheetInfo;
    }

    /**
     * sheetType selects the first screen: 1 for the list, 2 for the JY detail, 3 for the JC
     * detail; any other value opens no fragment.
     */
    public static void start(Context context, Account account, HisPatientList patientList, int sheetType) {
        Intent intent = new Intent(context, HisSheetActivity.class);
        intent.putExtra("FRAGMENT_ID", sheetType);
        // The cast selects the Serializable putExtra overload; initUI reads both extras back with
        // getSerializableExtra.
        intent.putExtra("ACCOUNT", (Serializable) account);
        intent.putExtra("PATIENT_LIST", patientList);
        context.startActivity(intent);
    }

    public void showSheetList() {
        showFragment(new HisSheetListFragment());
    }

    public void showJYDetail(HisSheetInfo sheetInfo) {
        this.sheetInfo = sheetInfo;
        showFragment(new JYSheetDetailFragment());
    }

    public void showJCDetail(HisSheetInfo sheetInfo) {
        this.sheetInfo = sheetInfo;
        showFragment(new JCSheetDetailFragment());
    }

    public static int fragmentId;

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_setting);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        account = (Account) getIntent().getSerializableExtra("ACCOUNT");
        patientList = (HisPatientList) getIntent().getSerializableExtra("PATIENT_LIST");
        // When FRAGMENT_ID is missing it defaults to 1, the list screen.
        switch (getIntent().getIntExtra("FRAGMENT_ID", 1)) {
            // 单据列表
            case 1:
                showSheetList();
                break;
            // 检验单详情
            case 2:
                showJYDetail(null);
                break;
            // 检查单详情
            case 3:
                showJCDetail(null);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press navigates; repeats from a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
        }
        return false;
    }

    public void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.measure_data_container, fragment);
        // Every screen, the first one included, goes on the back stack, which is why goBack treats
        // a count of 1 as the last screen.
        transaction.addToBackStack(null);
        // Lets the switch go through even after the activity's state has been saved, at the cost
        // that this change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }


    public void goBack() {
        FragmentManager manager = getSupportFragmentManager();
        // With one entry left, popping would leave the container empty, so the activity finishes
        // instead.
        if (manager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            manager.popBackStack();
        }
    }
}

/*
 * Hosts the patient screens and picks the first fragment from the FRAGMENT_ID extra: 1001 for the
 * list, 1002 for detail, 1003 for the add form. It also holds the account and the optional
 * patient, which the fragments read back through getAccount and getPatient. The static starters
 * pack ACCOUNT, FRAGMENT_ID and optionally HIS_PATIENT into the intent. initUI unpacks them before
 * it creates the first fragment, so the fragments see them when they attach. Each show method
 * replaces the single container and pushes onto the back stack; goBack pops that stack, or
 * finishes the activity when one entry or none remains.
 */
package com.sellarel.cloud.hospital.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;

import java.io.Serializable;

/**
 * HIS 页面的容器
 * 处理 就诊人
 */
public class HisPatientActivity extends BaseActivity {

    public static int fragmentId;
    private Account account;
    private HisPatientList.Patient patient;

    public HisPatientList.Patient getPatient() {
        return patient;
    }

    public Account getAccount() {
        return account;
    }

    public static void start(Context context, Account account, int fragmentId) {
        Intent intent = new Intent(context, HisPatientActivity.class);
        intent.putExtra("FRAGMENT_ID", fragmentId);
        // The cast means the Account passed in must implement Serializable, or a
        // ClassCastException is thrown here.
        intent.putExtra("ACCOUNT", (Serializable)account);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, Account account, int fragmentId) {
        Intent intent = new Intent(activity, HisPatientActivity.class);
        intent.putExtra("FRAGMENT_ID", fragmentId);
        intent.putExtra("ACCOUNT", (Serializable)account);
        // 1003 is the request code that the calling activity's onActivityResult will receive along
        // with any NEW_PATIENT result.
        activity.startActivityForResult(intent, 1003);
    }

    public static void startWithPatient(Context context, Account account, int fragmentId, HisPatientList.Patient patient) {
        Intent intent = new Intent(context, HisPatientActivity.class);
        intent.putExtra("ACCOUNT", (Serializable)account);
        intent.putExtra("FRAGMENT_ID", fragmentId);
        // initUI reads this back with getSerializableExtra and a cast, so the patient object must
        // travel as a Serializable.
        intent.putExtra("HIS_PATIENT", patient);
        context.startActivity(intent);
    }

    /**
     * 就诊人列表
     */
    public void showPatientList() {
        PatientListFragment listFragment = new PatientListFragment();
        showFragment(listFragment);
    }

    /**
     * 展示就诊人详情
     */
    public void showPatientDetail() {
        PatientDetailFragment detailFragment = new PatientDetailFragment();
        showFragment(detailFragment);
    }

    /**
     * 展示添加就诊人
     */
    public void showAddPatient() {
        AddPatientFragment patientFragment = new AddPatientFragment();
        showFragment(patientFragment);
    }

    /**
     * 展示妈妈信息
     */
    public void showMaternalInfo() {
        PatientProfileFragment profileFragment = new PatientProfileFragment();
        showFragment(profileFragment);
    }


    /**
     * 渲染当前的fragment
     *
     * @param f 要显示的fragment
     */
    public void showFragment(BaseFragment f) {
        // replace leaves one fragment in the container, and each call adds one back-stack entry,
        // so the first fragment shown brings the count to 1.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.measure_data_container,
                f);
        fragmentTransaction.addToBackStack(null);
        // This allows a commit after the activity state has been saved, at the cost that the
        // transaction may not survive a state restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 退回到上一个界面，如果是最后一个则退出
     */
    public void goBack() {

        FragmentManager fm = getSupportFragmentManager();
        // Example: opened straight on the list, the count is 1, so Back finishes the activity.
        // After the list has pushed maternal info, the count is 2, so Back pops to the list.
        int backStackEntryCount = fm.getBackStackEntryCount();

        if (backStackEntryCount <= 1) {
            this.finish();
        } else {
            fm.popBackStack();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check makes a held key trigger goBack only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
        }
        return false;
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_setting);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // These extras are read before the switch so the fragments created below find the account
        // and patient when they attach.
        account = (Account) getIntent().getSerializableExtra("ACCOUNT");
        patient = (HisPatientList.Patient) getIntent().getSerializableExtra("HIS_PATIENT");
        // The default of 1 matches no case, so an intent without FRAGMENT_ID shows no fragment.
        switch (getIntent().getIntExtra("FRAGMENT_ID", 1)) {
            case 1001:
                showPatientList();
                break;
            case 1002:
                showPatientDetail();
                break;
            case 1003:
                showAddPatient();
        }
    }
}

/*
 * Hosts one of two register fragments in a single container, chosen by an integer id carried in
 * the launching Intent. Callers go through start or startWithInfo, which pack the account, the
 * fragment id and, in the second case, a register info string as extras. initUI reads these back
 * into fields that hosted fragments can fetch through the getters, then adds the matching
 * fragment.
 */
package com.sellarel.cloud.hospital.register;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.sellarel.cloud.hospital.R;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;

import java.io.Serializable;

public class HisRegisterActivity extends BaseActivity {

    public static int fragmentId;
    private Account account;
    private String registerInfo;

    public String getRegisterInfo() {
        return registerInfo;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * The extra keys written here must match the ones initUI reads back, or the account and
     * fragment id are lost.
     */
    public static void start(Context context, Account account, int fragmentId) {
        Intent intent = new Intent(context, HisRegisterActivity.class);
        intent.putExtra("FRAGMENT_ID", fragmentId);
        intent.putExtra("ACCOUNT", (Serializable) account);
        context.startActivity(intent);
    }

    /**
     * Same as start but also passes a register info string, which becomes the value returned by
     * getRegisterInfo.
     */
    public static void startWithInfo(Context context, Account account, int fragmentId, String registerInfo) {
        Intent intent = new Intent(context, HisRegisterActivity.class);
        intent.putExtra("ACCOUNT", (Serializable) account);
        intent.putExtra("FRAGMENT_ID", fragmentId);
        intent.putExtra("HIS_REGISTER_INFO", registerInfo);
        context.startActivity(intent);
    }

    public void showDepartments() {
        RegisterListFragment registerListFragment = new RegisterListFragment();
        addFragment(registerListFragment);

    }

    public void showDoctors() {
        RegisterDetailFragment registerDetailFragment = new RegisterDetailFragment();
        addFragment(registerDetailFragment);
    }

    /**
     * Adds rather than replaces, so a second call stacks another fragment in the same container.
     */
    public void addFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.measure_data_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initUI() {
        setContentView(R.layout.activity_setting);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        account = (Account) getIntent().getSerializableExtra("ACCOUNT");
        // Null when the activity was launched through start, since only startWithInfo writes this
        // extra.
        registerInfo = getIntent().getStringExtra("HIS_REGISTER_INFO");
        // A missing id falls back to 1, which matches no case; only 1101 and 1102 add a fragment,
        // so any other id leaves the container empty.
        switch (getIntent().getIntExtra("FRAGMENT_ID", 1)) {
            case 1101:
                showDepartments();
                break;
            case 1102:
                showDoctors();
                break;
            default:
                break;
        }
    }
}

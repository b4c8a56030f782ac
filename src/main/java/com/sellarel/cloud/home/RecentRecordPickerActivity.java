/*
 * Hosts a record list fragment, set up from the intent extras. onCreate reads a show type and a
 * select-mode flag, and loadData builds a fresh list fragment with them. That fragment is then
 * placed into the container, replacing any fragment already there.
 */
package com.sellarel.cloud.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

/**
 * 测量数据采集器
 *
 */
public class RecentRecordPickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the list fragment as its show type. It defaults to 0 when the extra is absent.
     */
    private int targetStatus;
    private boolean goToService = false; // 是否页面跳转到服务页面

    public static final void start(Context context, int targetStatus) {
        Intent startIntent = new Intent();
        startIntent.putExtra("target_status", targetStatus);
        // start always sets this flag to true. It is false only when the activity is started by an
        // intent without this extra.
        startIntent.putExtra("go_to_service",true);
        startIntent.setClass(context, RecentRecordPickerActivity.class);
        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_data);
        targetStatus = getIntent().getIntExtra("target_status", 0);
        goToService=getIntent().getBooleanExtra("go_to_service",false);
        // Runs on each onCreate, recreation included, so a new fragment is built each time.
        loadData();
    }

    public void loadData() {
        FetalMonitorListFragment listFragment = new FetalMonitorListFragment();
        listFragment.setShowType(targetStatus);
        //设置Fragment是否为选择模式
        listFragment.setSelectMode(goToService);
        showFragment(listFragment);
    }

    public void showFragment(BaseFragment target) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // Uses replace into measure_data_container, which activity_measure_data must contain, so a
        // fragment restored after recreation gives way to the new one instead of lying under it.
        trans.replace(com.sellarel.subscribe.R.id.measure_data_container, target);
        // commit schedules the transaction, so the fragment is attached after this method returns.
        trans.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                finish();
                break;
            default:
                break;
        }
    }
}

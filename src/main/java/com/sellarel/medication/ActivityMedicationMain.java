/*
 * Main medication screen: a two-page pager with the current list first and the history list
 * second. Each fragment receives the account through a shared arguments Bundle and gets its own
 * fetcher. preLoadData reads the account from the intent and builds that Bundle, so it must run
 * before initViews calls initPager. The right action bar button opens ActivitySettingPrompt for
 * the same account.
 */
package com.sellarel.medication;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.medication.action.MedicationFetcher;
import com.sellarel.medication.action.MedicationListFetcher;
import com.sellarel.medication.adapter.MainPagerAdapter;
import com.sellarel.medication.base.BaseMedicationActivity;
import com.sellarel.medication.databinding.ActivityMedicationMainBinding;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 药品作息的主页面。
 */
public class ActivityMedicationMain extends BaseMedicationActivity implements View.OnClickListener {

    /**
     * Created once with the activity. Their order sets the page order and must match the title
     * order in initPager.
     */
    private Fragment[] fragments = {new CurrentMedicationFragment(), new HistoryMedicationFragment()};
    private MainPagerAdapter adapter;
    /**
     * Built in preLoadData. The same Bundle instance is set on both fragments.
     */
    private Bundle arguments;
    private ActivityMedicationMainBinding binding;

    public static void start(Context context, Account account) {
        Intent intent = new Intent(context, ActivityMedicationMain.class);
        intent.putExtra("Account:current_account", (Serializable) account);
        context.startActivity(intent);
    }

    /**
     * Reads its views through binding, so it relies on initViews having run first.
     */
    @Override
    protected void initActionBar() {
        ImageButton ib_actionbar_left = (ImageButton) binding.getRoot().findViewById(R.id.actionbar_left);
        ib_actionbar_left.setBackgroundResource(R.drawable.public_ic_back);
        ib_actionbar_left.setOnClickListener(this);
        TextView tv_actionbar_title = (TextView) binding.getRoot().findViewById(R.id.actionbar_title);
        tv_actionbar_title.setText(R.string.medication);
        ImageButton ib_actionbar_right = (ImageButton) binding.getRoot().findViewById(R.id.actionbar_right);
        ib_actionbar_right.setImageResource(R.drawable.drug_ic_clock);
        ib_actionbar_right.setOnClickListener(this);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        Intent intent = getIntent();
        this.account = (Account) intent.getSerializableExtra("Account:current_account");
        arguments = new Bundle(1);
        arguments.putSerializable("Account:current_account", account);
    }

    @Override
    protected void initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medication_main);
        binding.viewPager.setPagingEnabled(true);
        initPager();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.actionbar_right) {
            ActivitySettingPrompt.start(ActivityMedicationMain.this, account);
        }
    }

    /**
     * The adapter, fetchers and arguments are set up only on the first call. Later calls just
     * reattach the existing adapter to the pager and refresh the tab strip.
     */
    public void initPager() {
        if (adapter == null) {
            ArrayList<String> titles = new ArrayList<>(2);
            // Title index 0 labels fragments[0] and index 1 labels fragments[1], matching the
            // fetcher and argument setup below.
            String[] mTitleArray = getResources().getStringArray(R.array.sa_medication_main_title);
            titles.add(mTitleArray[0]);// current.
            titles.add(mTitleArray[1]);// history.
            adapter = new MainPagerAdapter(this, getSupportFragmentManager(), titles);


            // assign the action class.
            ((HistoryMedicationFragment) fragments[1]).setFetcher(new MedicationListFetcher());
            ((CurrentMedicationFragment) fragments[0]).setFetcher(new MedicationFetcher());

            // delivery the arguments.
            fragments[0].setArguments(arguments);
            fragments[1].setArguments(arguments);

            adapter.setFragments(fragments);
        }
        // The tab strip is bound to the pager after the pager's adapter is set, then asked to
        // redraw its tabs.
        binding.viewPager.setAdapter(adapter);
        binding.tabStrip.setViewPager(this.binding.viewPager);
        binding.tabStrip.notifyDataSetChanged();
    }
}

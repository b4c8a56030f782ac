/*
 * Shows either the current or the past medications of the signed-in account, chosen by an int type
 * passed at launch. Type 2000 puts a CurrentMedicationFragment backed by MedicationFetcher into
 * the container, and any other value puts a HistoryMedicationFragment backed by
 * MedicationListFetcher there. The Account reaches the fragment as an argument, and the action-bar
 * title follows the same type.
 */
package com.sellarel.medication;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.util.FragmentUtils;
import com.sellarel.medication.action.MedicationFetcher;
import com.sellarel.medication.action.MedicationListFetcher;
import com.sellarel.medication.base.BaseMedicationActivity;
import com.sellarel.medication.databinding.ActivityMedicationArchiveBinding;

import java.io.Serializable;

public class ActivityMedicationArchive extends BaseMedicationActivity implements View.OnClickListener {
    private ActivityMedicationArchiveBinding binding;
    /**
     * Type code read in preLoadData; 2000 selects current medicines, and both the action bar and
     * the fragment choice branch on it.
     */
    private int type;

    public static void start(Context context, int type, Account userData) {
        Intent starter = new Intent(context, ActivityMedicationArchive.class);
        starter.putExtra("key:type", type);
        starter.putExtra("Account:current_account", (Serializable) userData);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.actionbar_right) {
            // Opens the add screen without waiting for a result.
            ActivityMedicationAdd.start(ActivityMedicationArchive.this, userData);
        }
    }

    @Override
    protected void initActionBar() {
        ImageButton btnBack = (ImageButton) binding.getRoot().findViewById(R.id.actionbar_left);
        TextView title = (TextView) binding.getRoot().findViewById(R.id.actionbar_title);
        ImageButton btnAdd = (ImageButton) binding.getRoot().findViewById(R.id.actionbar_right);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);
        title.setText(type == 2000 ? R.string.medication_archive_cur_medicine : R.string.medication_archive_history_medicine);
        // The right button gets an icon and listener only for type 2000; it is set to GONE in both
        // branches.
        if (type == 2000) {
            btnAdd.setImageResource(R.drawable.actionbar_ic_add);
            btnAdd.setVisibility(View.GONE);
            btnAdd.setOnClickListener(this);
        } else {
            btnAdd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // A missing extra defaults to 2000, which shows the current-medicines view.
        type = getIntent().getIntExtra("key:type", 2000);
        userData = (Account) getIntent().getSerializableExtra("Account:current_account");
    }

    @Override
    protected void initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medication_archive);
        // Sized for the single Account entry, stored under the same key the intent uses, for the
        // fragment to read.
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("Account:current_account", userData);
        if (type == 2000) {
            CurrentMedicationFragment currentMedicationFragment = new CurrentMedicationFragment();
            currentMedicationFragment.setFetcher(new MedicationFetcher());
            currentMedicationFragment.setArguments(bundle);
            FragmentUtils.replaceFragment(getSupportFragmentManager(), currentMedicationFragment, R.id.fl_container);
        } else {
            HistoryMedicationFragment historyMedicationFragment = new HistoryMedicationFragment();
            historyMedicationFragment.setFetcher(new MedicationListFetcher());
            historyMedicationFragment.setArguments(bundle);
            FragmentUtils.replaceFragment(getSupportFragmentManager(), historyMedicationFragment, R.id.fl_container);
        }
    }
}

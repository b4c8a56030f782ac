/*
 * Lists the medicines passed in under "MedicineItemList" and, when one is tapped, opens the plan
 * form for it. Only a RESULT_OK from that form ends this screen, and the form's result Intent is
 * passed up unchanged so the caller receives what the form produced.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.adapter.SearchMedicineAdapter;
import com.sellarel.medication.base.BaseMedicationActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The medicines a scanned barcode stands for; the one picked opens the plan form, and a plan added
 * there ends this screen with RESULT_OK.
 */
public class ActivityMedicationScanResult extends BaseMedicationActivity implements View.OnClickListener,
        SearchMedicineAdapter.OnSearchItemClickListener {

    /**
     * Request code for the plan form; onActivityResult acts only on this code.
     */
    private static final int REQUEST_ADD = 1011;

    private ArrayList<SearchMedicineItem> medicines;

    public static void start(Activity activity, Account account, ArrayList<SearchMedicineItem> medicines, int requestCode) {
        Intent starter = new Intent(activity, ActivityMedicationScanResult.class);
        starter.putExtra("Account:current_account", (Serializable) account);
        // These extra keys must match the ones read in preLoadData.
        starter.putParcelableArrayListExtra("MedicineItemList", medicines);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void preLoadData(android.os.Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        userData = (Account) getIntent().getSerializableExtra("Account:current_account");
        // If the extra is missing, medicines is null and is handed to the adapter as it is.
        medicines = getIntent().getParcelableArrayListExtra("MedicineItemList");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_medication_scan_result);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_search_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 1001 is the same value ActivityMedicationSearch uses as its result view type, so the
        // rows here are drawn like search results.
        SearchMedicineAdapter adapter = new SearchMedicineAdapter(this, 1001);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setItems(medicines);
    }

    @Override
    protected void initActionBar() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.actionbar_left);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.add_medication);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(SearchMedicineItem item) {
        // The tapped medicine, the account and REQUEST_ADD are passed on, and the form's answer
        // returns in onActivityResult.
        ActivityMedicationAddDetail.start(this, item, userData, REQUEST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            // The form's Intent is forwarded without changes; a cancelled form or any other
            // request code leaves this screen open.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

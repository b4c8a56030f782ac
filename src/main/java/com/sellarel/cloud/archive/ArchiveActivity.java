/*
 * Shows RecordReportFragment under an action bar titled as the reports page, using the same layout
 * as AddPathologyActivity. The back button only finishes the activity.
 */
package com.sellarel.cloud.archive;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.archive.check.fragment.RecordReportFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

/**
 * The reports home: lab sheets, pathology sheets and the user's other reports.
 */
public class ArchiveActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_report);
        ImageButton back = (ImageButton) findViewById(R.id.actionbar_left);
        back.setImageResource(R.drawable.public_ic_back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText("报告单");
        // The fragment takes no arguments; a new one replaces the container's content on every
        // onCreate, recreation included.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, RecordReportFragment.newInstance()).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }
    }
}

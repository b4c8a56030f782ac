/*
 * Opens the lab sheets of one kind. start puts the module id and page mode into the intent.
 * onCreate titles the bar with the check-list string, sets back to finish, and puts either the
 * entry form or the history list into the fragment slot.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.archive.check.fragment.CheckListInputFragment;
import com.sellarel.cloud.base.archive.CheckListMode;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

/**
 * The lab sheets of one kind (module id): entering a new sheet (Add) or the table of those kept
 * (History).
 */
public class CheckListContainerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The mode goes in as a Serializable extra, so onCreate reads it with getSerializableExtra and
     * compares it with the enum constants.
     */
    public static void start(Context context, String moduleId, CheckListMode mode) {
        Intent intent = new Intent(context, CheckListContainerActivity.class);
        intent.putExtra("module_id", moduleId);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_report);
        ImageButton back = (ImageButton) findViewById(R.id.actionbar_left);
        back.setImageResource(R.drawable.public_ic_back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.check_list);
        String moduleId = getIntent().getStringExtra("module_id");
        // Only Add opens the entry form, which is given just the module id. History, or a missing
        // mode, gets the list fragment with the whole extras bundle, so module_id and mode reach
        // it under the same keys.
        if (getIntent().getSerializableExtra("mode") == CheckListMode.Add) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, CheckListInputFragment.newInstance(moduleId)).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, CheckListFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }
    }
}

/*
 * Shows one group of the reports home. start packs the group's type and title into the intent.
 * onCreate reads them back to title the action bar, sets the back button to close the screen, and
 * places one list fragment into the layout's fragment slot.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.archive.check.fragment.CheckListFragment;
import com.sellarel.cloud.archive.check.fragment.PathologyListFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckType;
import com.sellarel.mcloud.rafy.R;

/**
 * One group of the reports home under its title: the kinds of lab sheet (type 1) or the pathology
 * sheets (type 3).
 */
public class CheckListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The keys "type" and "title" are the ones onCreate reads back, so renaming one side alone
     * loses the value.
     */
    public static void start(Context context, int type, String title) {
        Intent intent = new Intent(context, CheckListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_report);
        ImageButton back = (ImageButton) findViewById(R.id.actionbar_left);
        back.setImageResource(R.drawable.public_ic_back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getIntent().getStringExtra("title"));
        // A missing type reads as 1, so only an explicit 3 shows pathology sheets; 1, 2 or any
        // other value gets the lab-sheet list.
        if (getIntent().getIntExtra("type", 1) == 3) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, PathologyListFragment.newInstance(CheckType.TYPE_BINGLI)).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, CheckListFragment.newInstance()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }
    }
}

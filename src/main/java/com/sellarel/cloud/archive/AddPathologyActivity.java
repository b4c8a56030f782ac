/*
 * Hosts AddPathologyFragment for one kind of report under an action bar with a back button.
 * start() is the way in, because the report kind travels only in the "check_type" extra, which
 * onCreate passes on to the fragment.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.archive.check.fragment.AddPathologyFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

/**
 * Adds a pathology or imaging report of one kind: its photos.
 */
public class AddPathologyActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context, String checkType) {
        Intent intent = new Intent(context, AddPathologyActivity.class);
        // onCreate reads this same key; an intent started without it passes null to the fragment.
        intent.putExtra("check_type", checkType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_report);
        ImageButton back = (ImageButton) findViewById(R.id.actionbar_left);
        back.setImageResource(R.drawable.public_ic_back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.actionbar_title)).setText("添加报告");
        // replace() runs on every create, recreation included, so a restored fragment is swapped
        // for a new instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, AddPathologyFragment.newInstance(getIntent().getStringExtra("check_type"))).commit();
    }

    @Override
    public void onClick(View v) {
        // Only the action-bar back button is wired to this listener, and it just finishes the
        // activity.
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }
    }
}

/*
 * Hosts RecordReportFragment in a container under a "报告单" toolbar whose back button finishes the
 * activity.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.R;

/**
 * <b>功能描述：</b>选择报告单fragment容器 <br/>
 * <p>
 * <b>使用示例：</b> <br>
 * start(Context);
 * <p>
 */
public class RecordReportActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, RecordReportActivity.class);
        context.startActivity(intent);
    }

    private void initActionBar() {
        // The title id comes from the profile resources and the back button id from the widget
        // resources; both must exist in the inflated layout.
        TextView view = (TextView) findViewById(R.id.actionbar_title);
        ImageButton imageButton = (ImageButton) findViewById(com.sellarel.widget.R.id.actionbar_left);
        imageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        imageButton.setOnClickListener(this);
        view.setText("报告单");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_record_report);
        initActionBar();
        // The fragment is replaced on every onCreate, so after recreation a new instance replaces
        // any fragment the system restored.
        getSupportFragmentManager().beginTransaction().replace(com.sellarel.mcloud.rafy.R.id.fragment, RecordReportFragment.newInstance()).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        }
    }
}

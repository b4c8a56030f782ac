/*
 * Shows a stack trace passed in the "stackLog" intent extra in a TextView, and sends it to
 * FrameworkLog.uploadLog when the activity is created.
 */
package com.sellarel.cloud.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.rafy.R;

public class ErrorLogActivity extends android.app.Activity {
    private String stackLog;// 异常日志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_log);
        final TextView tv_error_log = (TextView) findViewById(R.id.tv_error_log);
        readStackLog();
        tv_error_log.setText(stackLog);
        FrameworkLog.uploadLog(stackLog);
    }

    private void readStackLog() {
        Intent intent = getIntent();
        // finish() does not end onCreate, so without the extra the text is still set and uploaded
        // with stackLog null.
        if (intent.hasExtra("stackLog")) {
            stackLog = intent.getExtras().getString("stackLog");
        } else
            this.finish();
    }

}

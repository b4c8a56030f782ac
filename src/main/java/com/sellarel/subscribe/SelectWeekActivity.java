/*
 * Bottom-anchored picker that shows the string array from the "key:item" extra on a wheel, starts
 * at the "key:index" position, and returns the chosen string as "key:week" with RESULT_OK. submit
 * and cancel are public and take a View, the form layout onClick attributes call.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.widget.wheelview.OnWheelChangedListener;
import com.sellarel.widget.wheelview.WheelView;
import com.sellarel.widget.wheelview.adapter.StringArrayWheelAdapter;

public class SelectWeekActivity extends Activity implements OnWheelChangedListener {
    private String[] weekDays;
    private WheelView wheelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_week);
        // Null when the extra is missing; submit checks for that before indexing.
        weekDays = getIntent().getStringArrayExtra("key:item");

        setupWindow();

        wheelView = (WheelView) findViewById(R.id.wv_week);
        wheelView.setViewAdapter(new StringArrayWheelAdapter(this, weekDays));
        wheelView.addChangedListener(this);
        int index = getIntent().getIntExtra("key:index", 0);
        wheelView.setCurrentItem(index);
    }

    /**
     * Full width and bottom gravity make the window sit along the bottom edge of the screen.
     */
    private void setupWindow() {
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        FrameworkLog.logDebug(this.getClass().getSimpleName(), "old:" + oldValue + ",new:" + newValue);
    }

    public void submit(View view) {
        // A missing array or an out-of-range position finishes without setting a result, so the
        // caller receives RESULT_CANCELED.
        if (weekDays != null && weekDays.length > wheelView.getCurrentItem()) {
            Intent data = new Intent();
            data.putExtra("key:week", weekDays[wheelView.getCurrentItem()]);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            finish();
        }
    }

    public void cancel(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}

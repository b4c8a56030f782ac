/*
 * Shows a short refusal hint chosen by the "type" extra, then closes itself after two seconds.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

import java.util.Timer;
import java.util.TimerTask;

public class RefuseMeausreFetalDialogActivity extends Activity {

	/**
	 * 胎心测量时长上限
	 */
	public static String upperLimitType="max_measure_duration";
	/**
	 * 男性请关闭胎动测量功能
	 */
	public static String maleFetalType="male_measure_fm";
	private  TextView hintView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_refuse_measure_fetal);
		hintView = (TextView) findViewById(com.sellarel.mchat.R.id.tv_hint);
		String type=getIntent().getStringExtra("type");
		// upperLimitType and maleFetalType each select their own string. Any other or missing type
		// shows the general hint, since equals on the constant accepts null.
		if (upperLimitType.equals(type)) {
			hintView.setText(getString(R.string.upper_limit));
		}else if (maleFetalType.equals(type)) {
			hintView.setText(getString(R.string.unable_male_fm));
		}else {
			hintView.setText(getString(R.string.unable_male));
		}

		// The timer finishes the activity after 2000 ms and then cancels itself so its thread
		// ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				finish();
				timer.cancel();
			}
		}, 2 * 1000);
	}

	/**
	 * @param context
	 * @param type  标识传输过来的类型
	 */
	public static void start(Context context,String type) {
		Intent intent = new Intent(context, RefuseMeausreFetalDialogActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
}

/*
 * Counts steps from accelerometer samples: each sample is scaled to integer hundredths and passed
 * to Decode.analysis, and a nonzero result marks a candidate step. Steps are credited only after
 * five candidates arrive with fewer than 50 quiet samples between them, and after that each
 * further candidate adds one. Every sample is written to the LogDataSave file and shown on screen
 * with the running totals. The listener is registered in onResume and removed in onPause.
 */
package com.sellarel.mcloudlib;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.pedometer.LogDataSave;
import com.sellarel.mcloud.rafy.R;

public class SetpCountActivity extends Activity{
	private TextView stepText;
	private SensorManager sensorManager;
	private boolean sensorRegistered;
	/**
	 * Last Decode.analysis result; nonzero means the current sample is a candidate step.
	 */
	private int analysisResult;
	/**
	 * Samples since the last candidate; 50 or more breaks the current run.
	 */
	private int sleepTime;
	private int stepNum;
	/**
	 * Length of the current run of candidates.
	 */
	private int count;
	private int sampleNum;
	public SetpCountActivity() {
		sensorRegistered = false;
		analysisResult = 0;
		sleepTime = 0;
		stepNum = 0;
		count = 0;
		sampleNum = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bench_step_count);
		stepText = (TextView)findViewById(com.sellarel.mchat.R.id.beginning);
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sleepTime = 0;
		stepNum = 0;
		count = 0;
		// reset the step analysis state
		Decode.analysis(0, 0, 0, 1);
		LogDataSave.getInstance();
		sensorManager.getSensorList(Sensor.TYPE_ALL);
	}

	@Override
	protected void onResume() {
		Sensor sensor  = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The return value is kept so onPause unregisters only after a successful registration.
		sensorRegistered = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		super.onResume();
	}
	@Override
	protected void onPause() {
		if(sensorRegistered)
		{
			sensorManager.unregisterListener(sensorListener);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private SensorEventListener sensorListener =new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			 // Scaling keeps two decimals before truncating toward zero, e.g. 9.81 becomes 981 and
			 // -0.567 becomes -56.
			 final int x = (int)(100.0F * event.values[0]);
			 final int  y = (int)(100.0F * event.values[1]);
			 final int  z  = (int)(100.0F * event.values[2]);
				analysisResult = Decode.analysis(x, y, z, 0);
				if (analysisResult != 0)
				{
					// Worked run: candidates 1 to 4 add nothing, the 5th adds 5 at once to credit
					// the whole run, and the 6th onward add 1 each; a gap of 50 or more quiet
					// samples restarts the run at 1.
					if (sleepTime < 50)
					{
						count = (1 + count);
						if (count > 5) {
							stepNum = (1 + stepNum);
						} else if (count == 5) {
							stepNum = (5 + stepNum);
						}
					}
					else
					{
						count = 1;
					}
					sleepTime = 0;
				}
				else
				{
					sleepTime = 1 + sleepTime;
				}
				sampleNum = 1+sampleNum;
				LogDataSave.getInstance().outPutData((x + " " + y + " " + z + "\n").getBytes());
				stepText.setText(x +"\n"+ y + "\n"+z + "\n"+ stepNum + "\n"+ sampleNum);
				
			
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
}

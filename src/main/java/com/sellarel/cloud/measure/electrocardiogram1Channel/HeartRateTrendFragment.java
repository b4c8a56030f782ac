/*
 * Shows a landscape heart-rate trend chart for the current single-channel ECG record, with a text
 * summary and back, share and ask-doctor buttons. onCreateView installs the action bar, fills a
 * per-minute array from the reporter's heart rates and registers this fragment as the chart's data
 * source, so the chart pulls slices through getChartData. Both value arrays start at -5 in
 * onAttach, and minuteDuration, derived from the count of valid minutes, bounds which indices
 * getChartData serves. Sharing and asking a doctor both sync the DCG1 cache and save the record in
 * TemporaryData before handing off to EcgMonitorReportShare.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.external.EcgMonitorReportShare;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.PatientAgeRecognizer;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.ChartDataProvider;
import com.sellarel.cloud.measure.electrocardiogram1Channel.widget.patch.SingleChannelChart;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.profile.R;

import java.util.Arrays;

public class HeartRateTrendFragment extends MeasureBaseFragment implements
		OnClickListener, ChartDataProvider {
	private static final String TAG = "EcgHearteRateTrend";
	private static final String TAG_Path = "ecgResult";

	private MeasureActivity activity;

	private EcgReporter reporter = EcgReporter.getInstance();

	private SingleChannelChart chart;
	private TextView timeText;
	private TextView noteText;

	private int timeSeconds;

	/**
	 * Sized for one day: 1440 minutes here and 86400 seconds below. Both are filled with -5.0F in
	 * onAttach, marking slots with no data.
	 */
	private float[] minuteValues = new float[1440];
	private float[] secondValues = new float[86400];

	/**
	 * Count of valid minutes times 60, so it is in seconds: 90 valid minutes give 5400.
	 * getChartData divides it by 60 for minute requests and uses it directly as the bound for
	 * second requests.
	 */
	private int minuteDuration = 0;

	/**
	 * Last range recorded by updateHeartRateSec, the only place these are written; both start at
	 * 0.
	 */
	private int fetchFrom = 0;
	private int fetchTo = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment only works when attached to a MeasureActivity; any other
		// host throws ClassCastException here.
		this.activity = (MeasureActivity) activity;
		// -5 marks an empty slot; fillMinuteValues counts only entries above -5 as valid.
		Arrays.fill(minuteValues, -5.0F);
		Arrays.fill(secondValues, -5.0F);
	}

	@Override
	protected void onVisible() {
		ActionBar actionBar = activity.getSupportActionBar();

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) contentView
				.findViewById(R.id.actionbar_title);
		title.setText("心率趋势图");
		ImageButton leftButton = (ImageButton) contentView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftButton.setImageResource(com.sellarel.mchat.R.drawable.ic_back);
		// Both buttons route to onClick, which tells them apart by view id.
		leftButton.setOnClickListener(this);
		ImageButton rightButton = (ImageButton) contentView
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		rightButton
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		actionBar.setCustomView(contentView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Remove the toolbar's content insets around the custom view
		if (actionBar.getCustomView() != null) {
			if (actionBar.getCustomView().getParent() != null) {
				Toolbar t = (Toolbar) actionBar.getCustomView().getParent();
				t.setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Called here so the custom action bar is in place as soon as the view is built.
		onVisible();
		View contentView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_dcg1_rate_trend,
				container, false);

		chart = (SingleChannelChart) contentView
				.findViewById(com.sellarel.mcloud.rafy.R.id.layout_chart);
		timeText = (TextView) contentView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_time);
		noteText = (TextView) contentView.findViewById(com.sellarel.mcloud.rafy.R.id.heart_rate_note);

		contentView.findViewById(com.sellarel.mcloud.rafy.R.id.ask_doctor).setOnClickListener(this);
		// Both this and initChart run computeHeartRateStats, so the summary text and the
		// chart read the same stats.
		showHeartRateSummary();
		initChart();
		return contentView;
	}

	private void showHeartRateSummary() {
		String _timeText = TimeFormat.formatDateTime(RecordDataCache.startTime);
		timeText.setText(_timeText);

		EcgReporter _reporter = EcgReporter.getInstance();
		_reporter.computeHeartRateStats();
		String _reportText = _reporter.getTimeRangeText()
				+ _reporter.getHeartRateSummary();
		noteText.setText(_reportText);
	}

	private void initChart() {
		// Runs before setDataSource so minuteValues and minuteDuration are filled before the chart
		// is given this fragment as its source.
		fillMinuteValues();
		chart.setZoomEnabled(false);
		chart.setLabelVisibility(true, true);
		chart.setBpmLabelVisible(true);
		chart.setDataSource(this);
		chart.setStartTime(RecordDataCache.startTime);
		// Chart limits come from defaults for the current account, via PatientAgeRecognizer.
		chart.setThresholds(PatientAgeRecognizer.getDefaultLimits(AccountProxy
				.getInstance().getCurrentAccount()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			handleBack();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			shareReport();
		} else if (id == com.sellarel.mcloud.rafy.R.id.ask_doctor) {
			onAskDoctor();
		}
	}

	private void fillMinuteValues() {
		Log.v(TAG, "[heart rate]updateHeartRateMin+");

		reporter.computeHeartRateStats();
		Short[] mHearts = reporter.getHeartRates();
		// With no rates, minuteValues stays at -5 and minuteDuration keeps its previous value.
		if (mHearts == null || mHearts.length == 0) {
			return;
		}
		Arrays.fill(minuteValues, -1.0F);
		minuteDuration = 0;
		// Reads mHearts at every index from 0 to 1439, so the reporter's array must hold at least
		// one entry per minute of the day.
		for (int i = 0; i < minuteValues.length; i++) {// one entry per minute
			minuteValues[i] = mHearts[i];
			// The raw value is copied either way; only readings above -5 add to the duration.
			if (mHearts[i] > -5) {// valid value
				Log.v(TAG, "[heart rate] [" + i + "] =" + mHearts[i]);
				minuteDuration++;
			}
		}
		minuteDuration = minuteDuration * 60;// seconds
		Log.v(TAG, "[heart rate]updateHeartdRateMin-");
	}

	private boolean needFetch(int idxFrom, int idxTo) {
		boolean sig = false;
		// Clamps the range to [0, minuteDuration) seconds: with minuteDuration 5400 and idxTo
		// 6000, indices 0 to 5399 are checked, stopping at the first -1.0F.
		int from = Math.max(0, idxFrom);
		int to = Math.min(minuteDuration, idxTo);
		for (int i = from; i < to; i++) {// seconds
			if (secondValues[i] == -1.0F) {
				sig = true;
				break;
			}
		}

		Log.v(TAG, "update duraion =" + minuteDuration + ", fetch [" + idxFrom
				+ "," + idxTo + "], = " + sig);
		return sig;
	}

	private void updateHeartRateSec(int idxFrom, int idxTo) {
		Log.v(TAG, "[heart rate]updateHeartRateSec+");
		boolean sig = needFetch(idxFrom, idxTo);
		Log.v(TAG, "need fetch = " + sig);
		if (!sig) {
			return;
		}
		// Returns when the recorded bounds are at or past both requested ends; otherwise the
		// requested range becomes the recorded one.
		if (fetchFrom >= idxFrom && fetchTo >= idxTo) {
			return;
		} else {
			fetchFrom = idxFrom;
			fetchTo = idxTo;
		}

		Log.v(TAG, "[heart rate]updateHeartRateSec-");
	}

	/** 获取缓存的数据 **/
	@Override
	public float[] getChartData(int from, int to, ChartDataType type) {
		if (type == null) {
			return null;
		}
		int length;
		float[] ret = null;
		switch (type) {
		case TYPE_MINUTE:
			// from must fall within the valid minutes, and to is clamped to 1439 and is inclusive.
			// With minuteDuration 5400 (90 minutes), from=0 and to=2000 copies indices 0 to 1439,
			// 1440 values.
			if (from >= 0 && from < minuteDuration / 60) {
				to = (to >= minuteValues.length) ? (minuteValues.length - 1)
						: to;
				length = to - from + 1;
				ret = new float[length];
				System.arraycopy(minuteValues, from, ret, 0, length);
			} else {
				Log.e(TAG_Path, "不规则的数组序号,或者数据已经加载完成");
				return null;
			}
			break;
		case TYPE_SECOND:
			Log.e(TAG_Path, "获取数据" + " 心率数据[" + from + "," + to + "]");
			// Second indices must lie below minuteDuration; to is clamped to 86399 and is
			// inclusive.
			if (from >= 0 && from < minuteDuration) {
				to = (to >= secondValues.length) ? (secondValues.length - 1)
						: to;
				// If any second in the range still holds -1.0F, the range is handed to
				// updateHeartRateSec and null is returned instead of data.
				if (needFetch(from, to)) {
					updateHeartRateSec(from, to);
					return null;
				} else {
					length = to - from + 1;
					ret = new float[length];
					System.arraycopy(secondValues, from, ret, 0, length);
				}
			} else {
				Log.e(TAG_Path,  "不规则的数组序号,或者数据已经加载完成");
				return null;
			}
			break;
		}

		return ret;
	}

	@Deprecated
	@Override
	public void onSelectionChanged(int seconds, float value) {
		// Only stored and logged; nothing else in this class reads timeSeconds.
		timeSeconds = seconds;

		if (FrameworkFlags.verboseMode) {
			Log.v(TAG, "current info>>> timeseconds:" + timeSeconds + ",value:"
					+ value);
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		// Device messages are only logged; this screen does not act on them.
		Log.v(TAG, "report handleMessage = " + msg.what);
	}

	@Override
	public void handleBack() {
		activity.goBack();
	}

	/**
	 * Follows the same steps as shareReport except the final call, so the two should change
	 * together. Without a current record or a network connection, nothing is synced or saved.
	 */
	private void onAskDoctor() {
		Record record = RecordDataCache.getInstance().getCurrentRecord();
		if (record == null) {
			return;
		}
		// Without a network the error dialog is shown and nothing is synced or saved.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}

		((CacheController) MeasureFactory.getModuleByType(
				DeviceType2.DCG1).getCacheController()).synchronize(null, null, null);
		
		// The record and flags are saved before the share object is created, so they are in
		// TemporaryData when askDoctor runs.
		TemporaryData.save("full_ecg_data", 1);

		TemporaryData.save(Record.class.getName(), record);
		TemporaryData.save("measure_type", "dcg1");
		TemporaryData.save("share_type", 0);
		new EcgMonitorReportShare(getActivity()).askDoctor();
	}

	/**
	 * Same guards, sync and saved values as onAskDoctor, ending with execute instead of askDoctor.
	 */
	private void shareReport() {

		Record record = RecordDataCache.getInstance()
				.getCurrentRecord();
		if (record == null) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}
		
		((CacheController) MeasureFactory.getModuleByType(
				DeviceType2.DCG1).getCacheController()).synchronize(null, null, null);
			
		// Same keys and values as in onAskDoctor, saved before execute runs.
		TemporaryData.save("full_ecg_data", 1);
		
		TemporaryData.save(Record.class.getName(), record);
		TemporaryData.save("measure_type", "dcg1");
		TemporaryData.save("share_type", 0);
		new EcgMonitorReportShare(getActivity()).execute();
	}
}

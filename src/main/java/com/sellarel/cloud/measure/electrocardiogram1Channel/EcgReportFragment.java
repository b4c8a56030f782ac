/*
 * Shows the report for a single-channel ECG recording and lets the user share it, ask a doctor,
 * download its PDF and open event or wave detail screens. onAttach starts an
 * Ecg1ChannelMeasureController, which supplies the Record and the measure state. onActivityCreated
 * asks that controller to load the record and then fills the texts, the conclusion and the wave
 * list, and loadCallback fills the texts and conclusion again once loading succeeds. Heart rates
 * computed by the shared EcgReporter are copied into a per-minute array, which the chart pulls
 * through waveDataProvider within limits set by the shared duration field. Device messages go to
 * both controllers before any toast is shown.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.adapter.WaveViewAdapter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.Ecg1ChannelMeasureController;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.download.HolterReportLoader;
import com.sellarel.cloud.measure.electrocardiogram1Channel.download.ReportCallback;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.external.EcgMonitorReportShare;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.PatientAgeRecognizer;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.ChartDataProvider;
import com.sellarel.cloud.measure.electrocardiogram1Channel.widget.patch.SingleChannelChart;
import com.sellarel.cloud.measure.erouter.ERouterActivity;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.profile.R;
import com.sellarel.subscribe.widget.FileDownloader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;

public class EcgReportFragment extends MeasureBaseFragment implements View.OnClickListener, PropertyChangeListener {

	private static final String TAG = "g";

	/**
	 * Set in onAttach and nulled in onDetach. handleBack, openEvents and openWaveDetail test its
	 * runtime type to choose between MeasureActivity and MeasureDataActivity navigation.
	 */
	private BaseActivity activity;
	private ImageButton shareButton;
	private TextView monitoringText;
	private TextView recordTimeText;
	private RecyclerView waveGroup;
	private TextView waveEventText;
	private SingleChannelChart chart;
	private TextView viewEventsText;
	private TextView conclusionText;
	private TextView conclusionNoteText;
	private View askDoctorText;
	private TextView openRecordText;

	/**
	 * Comes from the DCG1 module's cache controller in onAttach. Here it is only handed device
	 * messages.
	 */
	private EcgRecordController recordController;
	/**
	 * Supplies the Record and the measure state to every update method. It exists only between
	 * onAttach and onDetach, where it is created, started, stopped and cleared.
	 */
	private Ecg1ChannelMeasureController monitorController;

	/**
	 * Process-wide reporter. updateHeartRate and updateConclusion ask it to compute first and then
	 * read what it built.
	 */
	private EcgReporter reporter = EcgReporter.getInstance();
	/**
	 * duration starts at 0, so getChartData rejects every minute request (start >= 0 / 60) until
	 * updateHeartRate finds a reading. timeOffset is added in seconds to the measure time shown in
	 * recordTimeText. This class never assigns it, so it keeps Java's default 0.
	 */
	private int duration = 0, timeOffset;
	/**
	 * Last selection reported by the chart through onSelectionChanged.
	 */
	private long position = 0;

	/**
	 * One slot per minute of a day (1440). updateHeartRate resets every slot to -1 before copying,
	 * and a negative value means no reading for that minute.
	 */
	private float[] minuteHeartRates = new float[24 * 60];
	/**
	 * One slot per second of a day (86400). It is reset to -1 with the minute array, and
	 * getChartData clamps second ranges to its length.
	 */
	private float[] secondHeartRates = new float[24 * 60 * 60];
	private WaveViewAdapter waveAdapter;

	/**
	 * Rebuilt by updateConclusion from the reporter's event list. Here only its sizes are read,
	 * for logging.
	 */
	private ArrayList<ArrayList<EcgReporter.TypeAndTime>> eventGroups = null;

	/**
	 * Data source for the chart, which asks for inclusive index ranges by granularity. It is set
	 * in onCreateView and set again after each heart-rate update.
	 */
	private ChartDataProvider waveDataProvider = new ChartDataProvider() {

		@Override
		public float[] getChartData(int start, int end, ChartDataProvider.ChartDataType type) {
			// The chart may still ask for data after onDestroyView has run, so a fragment that is
			// not visible returns nothing.
			if (!EcgReportFragment.this.isVisible()) {
				return null;
			}
			if (null == type) {
				return null;
			}
			float[] data = null;
			switch (type) {
			case TYPE_SECOND:
				Log.e(TAG, "获取数据 心率数据[" + start + "," + end + "]");
				// Second indexes are bounded by duration, which is itself in seconds.
				if (start < 0 || start >= duration) {
					Log.e(TAG, "不规则的数组序号,或者数据已经加载完成");
					return null;
				}
				// Clamping keeps both ends at most 86399.
				if (start >= secondHeartRates.length) {
					start = secondHeartRates.length - 1;
				}
				if (end >= secondHeartRates.length) {
					end = secondHeartRates.length - 1;
				}
				// A range that ends before its start after clamping yields no data.
				if (end < start) {
					return null;
				}
				break;
			case TYPE_MINUTE:
				// duration is in seconds, so duration / 60 is the number of minutes up to the last
				// reading. With duration 7200, start must be in 0..119.
				if (start < 0 || start >= duration / 60) {
					Log.e(TAG, "不规则的数组序号,或者数据已经加载完成");
					return null;
				}
				// Clamping keeps arraycopy inside the 1440 slots. For example, a request for [100,
				// 2000] becomes [100, 1439], which is 1340 values.
				if (start >= minuteHeartRates.length) {
					start = minuteHeartRates.length - 1;
				}
				if (end >= minuteHeartRates.length) {
					end = minuteHeartRates.length - 1;
				}
				break;

			default:
				break;
			}

			// Only minute data is handed out; second data yields null.
			switch (type) {
			case TYPE_MINUTE:
				// The copy is inclusive at both ends, so [0, 59] returns 60 values, and unread
				// minutes come back as -1.
				data = new float[end - start + 1];
				System.arraycopy(minuteHeartRates, start, data, 0, end - start + 1);
				break;
			}
			return data;
		}

		// Only stores the selected index in position.
		@Override
		@Deprecated
		public void onSelectionChanged(int position, float scale) {
			EcgReportFragment.this.position = position;
		}
	};

	/**
	 * Passed to monitorController.load. Code 0 means the record is available, so the texts and
	 * conclusion are rebuilt, and any other code shows the error dialog, which finishes the host
	 * activity when dismissed.
	 */
	OnCompleteListener loadCallback = new OnCompleteListener() {
		@Override
		public void onComplete(int code, Object msg) {
			if (code == 0) {
				updateTexts();
				updateConclusion();
			} else {
				showErrorDialog();
			}
		}
	};

	/**
	 * Code 0 is ignored here, and only a non-zero code shows the error dialog.
	 */
	OnCompleteListener errorCallback = new OnCompleteListener() {
		@Override
		public void onComplete(int code, Object msg) {
			if (code != 0) {
				showErrorDialog();
			}
		}
	};

	/**
	 * The controller is started with this fragment before any view exists. That is why the update
	 * methods cannot rely on a record until load has reported back.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = (BaseActivity) activity;
		ModuleController<?> module = DefaultModuleManager.getInstance()
				.getModuleByType(DeviceType2.DCG1);
		monitorController = new Ecg1ChannelMeasureController();
		monitorController.setAccount(AccountProxy.getInstance().getCurrentAccount());
		monitorController.start(this);
		recordController = (EcgRecordController) module.getCacheController();
	}

	/**
	 * stop(this) pairs with start(this) in onAttach. Both the controller and the activity
	 * reference are dropped afterwards.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(TAG, "onDetach called...");
		monitorController.stop(this);
		monitorController = null;
		activity = null;
		Log.v(TAG, "onDetach mEcgMonitor1Channel.close called...");
	}

	/**
	 * 显示自定义ActionBar
	 */
	@Override
	protected void onVisible() {
		ActionBar actionbar = activity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		TextView title = (TextView) view.findViewById(R.id.actionbar_title);
		title.setText("监测报告");
		title.setOnClickListener(this);

		ImageButton back = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
		back.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		back.setOnClickListener(this);

		ImageButton measure = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
		measure.setImageResource(com.sellarel.mcloud.rafy.R.drawable.ic_ecg_event_explain);
		measure.setOnClickListener(this);

		shareButton = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		shareButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
		shareButton.setOnClickListener(this);

		// Share is hidden when the measureUID argument equals "lastest_measureuid". Any other
		// value, or no argument, leaves it visible.
		if (getArguments() != null) {
			if (getArguments().containsKey("measureUID")) {
				String uid = getArguments().getString("measureUID");
				if (TextUtils.equals(uid, "lastest_measureuid")) {
					shareButton.setVisibility(View.GONE);
				}
			}
		}

		actionbar.setCustomView(view, layoutParams);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);
		// Zero content insets on the parent Toolbar let the custom view fill the whole bar width.
		if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_dcg1_resultdetect, container, false);

		onVisible();

		Log.v(TAG, "onCreateView called");
		monitoringText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_monitoring);
		monitoringText.setVisibility(View.GONE);

		recordTimeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.record_time);
		waveEventText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.wave_event);

		waveGroup = (RecyclerView) view.findViewById(com.sellarel.mcloud.rafy.R.id.wave_group);
		chart = (SingleChannelChart) view.findViewById(com.sellarel.mcloud.rafy.R.id.ret_chart);
		chart.setCentered(true);
		chart.setDataSource(waveDataProvider);
		viewEventsText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.view_events);
		viewEventsText.setVisibility(View.VISIBLE);
		viewEventsText.setOnClickListener(this);
		conclusionText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.conclusion);
		conclusionNoteText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.conclusion_note1);
		askDoctorText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_ask_doctor);
		askDoctorText.setOnClickListener(this);
		openRecordText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_open_record);
		openRecordText.setOnClickListener(this);
		CacheController cacheController = (CacheController) MeasureFactory
				.getModuleByType(DeviceType2.DCG1).getCacheController();
		cacheController.synchronize(null, null, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		monitorController.load(getArguments(), loadCallback, errorCallback);
		updateTexts();
		updateConclusion();
		updateMonitorState();
		setupWaveList(6);
	}

	@Override
	public void handleBack() {
		if (isInDataActivity()) {
			if (((MeasureDataActivity) activity).isDataReady()) {
				activity.finish();
			} else {
				((MeasureDataActivity) activity).handleBack();
			}
		} else {
			activity.finish();
		}
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "onDestroyView called");
		// Fires two property changes with null values so that listeners of those keys refresh as
		// this screen closes.
		PropertyCenter.getInstance()
				.firePropertyChange("property_refresh_my_modules", null, null);
		PropertyCenter.getInstance().firePropertyChange("property_refrash_uselog_update", null, null);
		TemporaryData.get("full_ecg_data");
		recordTimeText = null;
		waveEventText = null;
		chart = null;
		waveGroup = null;
		waveAdapter = null;
		// The views are cleared before the superclass call. updateHeartRate checks chart for null,
		// and getChartData checks visibility first, so late callbacks skip them.
		super.onDestroyView();
	}

	/**
	 * 更新文本
	 */
	private void updateTexts() {
		Record record = monitorController.getRecord();
		if (record == null) {
			return;
		}
		recordTimeText.setText(" " + TimeFormat.formatDateTime((record.getMeasureTime() + timeOffset) * 1000));
		waveEventText.setText("");

		long zeroTimeInSec = record.getMeasureTime() * 1000;
		chart.setStartTime(zeroTimeInSec);
		float[] xRange = PatientAgeRecognizer.getDefaultLimits(AccountProxy.getInstance().getCurrentAccount());
		chart.setThresholds(xRange);
		if (!isDeviceReady()) {
			chart.setZoomEnabled(false);
		}
		updateHeartRate();
		updateMonitorState();

		// fulldataFlag below 1 with duration 0 shows a non-clickable in-progress label. Below 1
		// with a non-zero duration, the label shows erouter_link and is clickable, which opens
		// ERouterActivity through onClick. At 1 or above the label is hidden.
		if (record.getFulldataFlag() < 1) {
			if (record.getDuration() == 0) {
				monitoringText.setVisibility(View.VISIBLE);
				monitoringText.setText("监测中...");
				monitoringText.setOnClickListener(null);
			} else {
				monitoringText.setVisibility(View.VISIBLE);
				monitoringText.setText(com.sellarel.mcloud.rafy.R.string.erouter_link);
				monitoringText.setOnClickListener(this);
			}
		} else {
			monitoringText.setVisibility(View.INVISIBLE);
			monitoringText.setOnClickListener(null);
		}
		// From flag 2 up, and only when a report URL exists, the conclusion is downloaded. The
		// result is posted onto conclusionText so the view is touched on its UI thread. Success
		// also stores the conclusion on the record, and failure shows a retry message.
		if (record.getFulldataFlag() >= 2 && record.getReportUrl() != null) {
			new HolterReportLoader().downloadReport(record.getReportUrl(), record.getMeasureUID(),
					new ReportCallback() {
						@Override
						public void onResult(final int resultCode, final String conclusion) {
							conclusionText.post(new Runnable() {
								@Override
								public void run() {
									if (resultCode == 0) {
										record.setConclusion(conclusion);
										conclusionText.setText(conclusion);
									} else {
										conclusionText.setText("下载失败请重试");
									}
								}
							});
						}
					});
		}

		// pdf
		if (!TextUtils.isEmpty(record.pdfUrl)) {
			// Only enables the button here; downloadPdf handles disabling it while a download
			// runs.
			openRecordText.setEnabled(true);
		}
	}

	/**
	 * Rebuilds the reporter's event list and groups it, then shows the reporter's report text as
	 * the conclusion. It does nothing until a record exists.
	 */
	private void updateConclusion() {
		if (monitorController.getRecord() == null) {
			return;
		}
		reporter.buildEventsAndTimeList();
		eventGroups = EcgRecordController.wrapTypeAndTime(reporter.eventsAndTimeList);
		Log.v(TAG, "List event types =" + eventGroups.size());
		if (eventGroups.size() > 0) {
			int eventCount = eventGroups.get(0).size();
			Log.v(TAG, "List event count =" + eventCount);
		}
		conclusionText.setText(reporter.getReportText());
	}

	/**
	 * 更新界面
	 */
	private void updateMonitorState() {
		// State 3 shows the monitoring label. State 4 turns chart zoom off when the record has a
		// device record id. Other states change nothing.
		switch (monitorController.getMeasureState()) {
		case 3:
			monitoringText.setVisibility(View.VISIBLE);
			break;
		case 4:
			if (hasDeviceRecord()) {
				chart.setZoomEnabled(false);
			}
			break;
		}
	}

	private boolean isInDataActivity() {
		return activity instanceof MeasureDataActivity;
	}

	/**
	 * False for a missing record or for a deviceRecordId of 0 or below.
	 */
	private boolean hasDeviceRecord() {
		Record record = monitorController.getRecord();
		return null != record && record.deviceRecordId > 0;
	}

	private boolean isDeviceReady() {
		// States 4 and above count as ready. Below that, updateTexts turns chart zoom off.
		return 4 <= monitorController.getMeasureState();
	}

	/**
	 * Lays the wave previews out horizontally. The adapter is given defaultPos and defaultPos + 2,
	 * which is 6 and 8 from onActivityCreated. An item click is forwarded to onClick with
	 * waveGroup, whose id is wave_group, so it takes the wave-detail branch.
	 */
	private void setupWaveList(int defaultPos) {
		LinearLayoutManager layout = new LinearLayoutManager(activity);
		layout.setOrientation(LinearLayoutManager.HORIZONTAL);
		waveGroup.setLayoutManager(layout);
		waveAdapter = new WaveViewAdapter(activity, defaultPos, defaultPos + 2);
		waveGroup.setAdapter(waveAdapter);
		waveAdapter.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EcgReportFragment.this.onClick(waveGroup);
			}
		});
	}

	private void updateHeartRate() {
		Log.v(TAG, "[heart rate]updateHeartRateMin+");
		// Stats are computed before they are read, so getHeartRates reflects the reporter's
		// current data.
		reporter.computeHeartRateStats();
		Short[] heartRatesTemp = reporter.getHeartRates();
		// A null or empty result leaves both arrays and duration exactly as they were.
		if (null == heartRatesTemp || 0 == heartRatesTemp.length) {
			// If arrays are empty do nothing.
		} else {
			Arrays.fill(minuteHeartRates, -1f);
			Arrays.fill(secondHeartRates, -1f);
			duration = 0;
			Log.v(TAG, "[heart rate]updateHeartRateMin >> dataMin:" + minuteHeartRates.length);
			for (int i = 0; i < minuteHeartRates.length; i++) {
				// Copies minute values one to one. Each non-negative entry moves duration to its
				// index + 1, so duration ends at the last minute with a reading.
				minuteHeartRates[i] = heartRatesTemp[i];
				if (heartRatesTemp[i] >= 0) {
					Log.v(TAG, "[heart rate] [" + i + "] =" + heartRatesTemp[i]);
					duration = i + 1;
				}
			}
			// duration is in seconds: the span up to the last minute with a reading, gaps
			// included, times 60. For example, a last reading at minute 89 gives 5400, and
			// getChartData bounds start by duration / 60.
			duration = duration * 60;
			// chart is null after onDestroyView, so a late heart-rate update only refreshes the
			// arrays.
			if (chart != null) {
				long zeroTimeInSec = monitorController.getRecord().getMeasureTime() * 1000;
				chart.setStartTime(zeroTimeInSec);
				chart.setDataSource(waveDataProvider);
				chart.invalidate();
				chart.postInvalidate();
			}
			Log.v(TAG, "[heart rate]updateHeartRateMin >> duration:" + duration);
			Log.v(TAG, "[heart rate]updateHeartRateMin-");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case com.sellarel.mchat.R.id.actionbar_right_measure:
			new EcgHeartOddDes1ChannelDialog(getActivity()).show();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			shareReport();
			break;
		case com.sellarel.mcloud.rafy.R.id.ecg_monitoring:
			ERouterActivity.start(activity);
			break;
		case com.sellarel.mcloud.rafy.R.id.view_events:
			if (monitorController.isAccountChanged()) {
				return;
			}
			openEvents();
			break;
		case com.sellarel.mcloud.rafy.R.id.text_ask_doctor:
			askDoctor();
			break;
		case com.sellarel.mcloud.rafy.R.id.text_open_record:
			downloadPdf();
			break;
		case com.sellarel.mcloud.rafy.R.id.wave_group:
			if (monitorController.isAccountChanged()) {
				return;
			}
			openWaveDetail();
			break;
		}
	}

	private void downloadPdf() {
		// The button stays disabled while a download is running. It is enabled again on each early
		// return and on both the success and failure callbacks.
		openRecordText.setEnabled(false);
		Record record = monitorController.getRecord();
		if (record == null) {
			openRecordText.setEnabled(true);
			return;
		}
		if (TextUtils.isEmpty(record.pdfUrl)) {
			openRecordText.setEnabled(true);
			return;
		}
		// The name keeps the leading slash, because the substring starts at the last "/". For
		// example, ".../files/report" gives "/report", which becomes "/report.pdf", while
		// ".../a.pdf" stays "/a.pdf".
		String name = record.pdfUrl.substring(record.pdfUrl.lastIndexOf("/"), record.pdfUrl.length());
		if (!name.endsWith(".pdf")) {
			name += ".pdf";
		}
		FileDownloader downloader = new FileDownloader(new ProgressDialog(getContext()), name, record.pdfUrl);
		downloader.setDownloadListener(new FileDownloader.DownloadListener() {
			@Override
			public void onFailure(Exception result) {
				openRecordText.setEnabled(true);
			}

			@Override
			public void onSuccess() {
				openRecordText.setEnabled(true);
			}
		});
		downloader.start(getResources().getString(com.sellarel.mcloud.rafy.R.string.downloading_record_hint));
	}

	private void openWaveDetail() {
		// Record durations are in seconds and are turned into milliseconds for the wave fragment.
		// In MeasureActivity the range covers the whole recording and the current time is placed
		// at its end.
		Record record = monitorController.getRecord();
		if (record == null) {
			return;
		}
		if (activity instanceof MeasureActivity) {
			EcgWaveFragment waveFragment = new EcgWaveFragment();
			Log.v(TAG, "zeg gap = " + record.getDuration());
			waveFragment.setRange(0, record.getDuration() * 1000);
			waveFragment.setCurrentTime(record.getDuration() * 1000);
			((MeasureActivity) activity).switchFragment(this, waveFragment);
		} else if (activity instanceof MeasureDataActivity) {
			EcgWaveFragment waveFragment = new EcgWaveFragment();
			// A duration of 0 makes the range run from the measure start up to the current clock.
			// Both branches then set the current time to 5000 ms before the fragment is shown.
			if (record.getDuration() != 0) {
				waveFragment.setRange(0, record.getDuration() * 1000);
			} else {
				long from = record.getMeasureTime() * 1000;
				waveFragment.setRange(0, System.currentTimeMillis() - from);
				waveFragment.setCurrentTime(0);
			}
			waveFragment.setCurrentTime(5 * 1000);
			((MeasureDataActivity) activity).showFragment(waveFragment);
		}
	}

	private void openEvents() {
		// Host activities of any other type open nothing.
		if (activity instanceof MeasureActivity) {
			((MeasureActivity) activity).switchFragment(this, new EcgEventStatisFragment());
		} else if (activity instanceof MeasureDataActivity) {
			EcgEventStatisFragment eventFragment = new EcgEventStatisFragment();
			((MeasureDataActivity) activity).showFragment(eventFragment);
		}
	}

	private void shareReport() {
		// Needs a record and a network connection, and otherwise shows error dialog 13/18100. The
		// record is re-read by its UID and the DCG1 cache is synchronized. The record and fixed
		// flags are then staged in TemporaryData before the share task runs.
		Record record = monitorController.getRecord();
		if (record == null) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}
		record = monitorController.readRecord(record.getMeasureUID());

		CacheController cacheController = (CacheController) MeasureFactory
				.getModuleByType(DeviceType2.DCG1).getCacheController();
		cacheController.synchronize(null, null, null);

		TemporaryData.save("full_ecg_data", 1);
		TemporaryData.save(Record.class.getName(), record);
		TemporaryData.save("measure_type", "dcg1");
		TemporaryData.save("share_type", 0);
		new EcgMonitorReportShare(getActivity()).execute();
	}

	/**
	 * Follows the same record, network, re-read, sync and TemporaryData steps as shareReport, but
	 * ends with the share helper's askDoctor instead of execute.
	 */
	private void askDoctor() {
		Record record = monitorController.getRecord();
		if (record == null) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}
		record = monitorController.readRecord(record.getMeasureUID());
		CacheController cacheController = (CacheController) MeasureFactory
				.getModuleByType(DeviceType2.DCG1).getCacheController();
		cacheController.synchronize(null, null, null);

		TemporaryData.save("full_ecg_data", 1);
		TemporaryData.save(Record.class.getName(), record);
		TemporaryData.save("measure_type", "dcg1");
		TemporaryData.save("share_type", 0);
		new EcgMonitorReportShare(getActivity()).askDoctor();
	}

	/**
	 * 显示错误信息的对话框。
	 */
	private void showErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("查看错误");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				getActivity().finish();
				return false;
			}
		});
		TextView textView = new TextView(getActivity());
		textView.setText("下载数据出错,请稍后重试！");
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(20, 40, 20, 20);
		textView.setTextSize(20);
		dialog.setView(textView);
		dialog.create().show();
	}

	private void showToast(String title, String msg) {
		// Title and message are joined by a CRLF line break in a long toast.
		Toast.makeText(getActivity(), title + "\r\n" + msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		if (!isVisible()) {
			return;
		}
		monitorController.handleDeviceMessage(msg);
		recordController.handleMessage(msg);
		// The connection branch switches on the whole arg1, while the error branch uses the low
		// word that EcgMonitor extracts from it.
		int high = msg.arg1;
		int low = EcgMonitor.getLowWord(msg.arg1);
		switch (msg.what) {
		// device error
		case 514:
			switch (low) {
			case 40:
				showToast("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
				break;
			case 36:
				// file error, detail code in obj
				switch ((int) msg.obj) {
				case 1:
					showToast("心电仪错误", "文件已经打开");
					break;
				case 2:
					showToast("心电仪错误", "打开错误的文件，文件超出范围");
					break;
				case 3:
					showToast("心电仪错误", "文件尚未打开");
					break;
				}
				break;
			case 41:
				showToast("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
				break;
			case 42:
				showToast("心电仪错误", "心电仪无响应，请尝试重启心电仪");
				break;
			}
			break;
		// connection state
		case 512:
			switch (high) {
			case 1002:
				Toast.makeText(getActivity(), "正在搜索心电仪，请等待", Toast.LENGTH_SHORT).show();
				break;
			case 1:
			case 1011:
				Toast.makeText(getActivity(), "正在连接到心电仪，请等待", Toast.LENGTH_SHORT).show();
				break;
			case 1006:
				Toast.makeText(getActivity(), "未找到心电仪！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
			case 1007:
			case 1013:
				Toast.makeText(getActivity(), "连接失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
			case 1012:
				Toast.makeText(getActivity(), "心电仪连接成功", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every connection message, including codes that show no toast.
			updateMonitorState();
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

	}
}

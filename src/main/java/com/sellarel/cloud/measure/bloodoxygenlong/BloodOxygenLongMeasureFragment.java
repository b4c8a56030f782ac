/*
 * Runs one long blood-oxygen measurement session, from device messages through to the saved
 * record. handleDeviceMessage passes protocol results to handleProtocolResult. Each valid reading
 * updates the latest oxygen and rate strings, the screen and the alarm. A Timer-driven
 * SamplingTask takes that latest pair every 2 seconds and writes the samples to the cache in
 * batches. The reading strings and sample lists are shared with the timer thread under the
 * fragment's monitor, and a main-thread handler ticks the elapsed time once per second. Finishing
 * or destroying the view flushes leftover samples, stores averages and synchronizes the module's
 * cache; dialogState keeps each error dialog kind from being shown twice.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.MeasureUidUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.MediaBroadcastHolder;
import com.sellarel.media.listener.MediaPlaybackListener;
import com.sellarel.media.service.ServiceManager;
import com.sellarel.widget.PulseHistogramView;
import com.sellarel.widget.OxygenWaveView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the action bar and complete button, and as the media service
 * listener that prepares the warning playlist.
 */
public class BloodOxygenLongMeasureFragment extends MeasureBaseFragment implements View.OnClickListener,
		MediaPlaybackListener {
	/**
	 * Message code for the one-second duration tick; each tick reschedules itself on handler until
	 * onDestroyView removes it.
	 */
	private static final int MSG_DEVICE_TIMING = 272;

	// 对话框状态
	private static final int DIALOG_ERROR_NULL = 0;
	/**
	 * Values stored in dialogState; each show*Dialog method skips showing when dialogState already
	 * holds its own kind.
	 */
	private static final int DIALOG_ERROR_ABNORMAL = 1;
	private static final int DIALOG_BLUETOOTH = 2;
	private static final int DIALOG_ERROR_BATTERY = 3;

	private MeasureActivity measureActivity;
	private View contentView;
	private CloudDevice device;
	private String lastMessage;
	private boolean measuring = false;
	/**
	 * True only between onPause and onResume; onStart checks it to decide whether to call
	 * onDeviceDisconnected.
	 */
	private boolean paused = false;
	private TextView durationView;
	/**
	 * Filled by type-6 protocol results; onResume re-sends source to the wave views when both wave
	 * handlers exist.
	 */
	private boolean hasSource = false;
	private String source;
	private LinearLayout oxWaveLayout;
	private LinearLayout pulseWaveLayout;
	private OxygenWaveView waveView;
	private PulseHistogramView histogramView;
	private TextView oxygenValueView;
	private TextView rateValueView;
	private Button completeButton;

	/**
	 * Plays the warning sound; while bound it is also published through
	 * MediaBroadcastHolder.serviceManager.
	 */
	private ServiceManager serviceManager;

	//日志数据
	private String log = "";
	//测量数据
	private String oxygenValue;
	private String rateValue;

	// 是否开启血氧报警
	private boolean alarmEnabled;
	// 是否是第一次采样
	private boolean firstSample = true;
	// 测量开始计时
	private Long startTime = System.currentTimeMillis();
	// 采样队列：用于存储多次采样
	private List<Integer> rateList = new ArrayList<>();
	private List<Integer> oxygenList = new ArrayList<>();
	private SamplingTask samplingTask;
	private Timer timer = null;

	/**
	 * Set when the record is deleted through onClear or handleBack; onDestroyView then skips
	 * flushing samples.
	 */
	private boolean dataDeleted = false;

	// 当前对话框状态
	private int dialogState = DIALOG_ERROR_NULL;
	/**
	 * Set after the low-battery path in handleError; while true, later error dialogs are
	 * suppressed and readings do not dismiss the current dialog.
	 */
	private boolean dialogDismissed = false;

	// 本地分析数据存储
	private BloodOxygenLong measureData;
	// 本地信息缓存
	private BloodOxygenLongCache oxygenCache;
	// 提示对话框
	private Dialog dialog;

	/**
	 * 创建绑定当前账号的测量缓存。
	 * 
	 * @return 返回测量缓存数据对象。
	 */
	private BloodOxygenLongCache createCache() {
		Account target = AccountProxy.getInstance().getCurrentAccount();
		BloodOxygenLongCache bloodOxygenCache = new BloodOxygenLongCache();
		bloodOxygenCache.setAccountAttached(target);
		return bloodOxygenCache;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureActivity; any other activity makes this cast throw.
		this.measureActivity = (MeasureActivity) activity;
		CloudApplication.sDebugEnabled = true;
	}

	/**
	 * 初始化设备、缓存及报警设置。
	 */
	private void initDeviceSettings() {
		device = ((MeasureActivity) getActivity()).getDevice();
		// 准备数据
		oxygenCache = createCache();
		// The setting must be a Boolean when present, or the cast fails.
		alarmEnabled = MeasureFactory.getSettingValue(SettingItem.OXY_ALERT) != null
				&& (Boolean) MeasureFactory.getSettingValue(SettingItem.OXY_ALERT);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 横竖屏切换后恢复采集的数据值
		if (savedInstanceState != null) {
			// The record is restored, but firstSample starts true again on the new instance.
			measureData = (BloodOxygenLong) savedInstanceState.get("oxyl");
		}

		initDeviceSettings();

		contentView = inflater.inflate(R.layout.fragment_oxygen_measure, container, false);
		durationView = ((TextView) contentView.findViewById(R.id.tv_measure_duration));
		contentView.findViewById(R.id.divide_measure_time).setVisibility(View.VISIBLE);
		durationView.setVisibility(View.VISIBLE);
		// 设置Actionbar
		onVisible();

		oxygenValueView = ((TextView) contentView.findViewById(R.id.oxygen_measure_value_oxygenTV));
		rateValueView = ((TextView) contentView.findViewById(R.id.oxygen_measure_value_rateTV));
		oxWaveLayout = ((LinearLayout) contentView.findViewById(R.id.oxwave_ly));
		pulseWaveLayout = ((LinearLayout) contentView.findViewById(R.id.pulse_wave_histogram));
		completeButton = ((Button) contentView.findViewById(R.id.oxygen_measure_complete));
		return contentView;
	}
	
	@Override
	protected void onVisible() {
		// Builds the custom action bar: the cancel image button leads to handleBack through
		// onClick, and the title is clickable only in verbose mode, where onClick takes no action
		// for it.
		ActionBar actionbar = this.measureActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View acbarView = LayoutInflater.from(getActivity())
				.inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView acbarTitle = (TextView) acbarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		acbarTitle.setText(this.measureActivity.getMeasureProxy().getName());
		if (FrameworkFlags.verboseMode) {
			acbarTitle.setOnClickListener(this);
		}
		ImageButton acbarSubmit = (ImageButton) acbarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		acbarSubmit.setImageResource(R.drawable.personalinformationview_ic_cancel);
		acbarSubmit.setOnClickListener(this);
		actionbar.setCustomView(acbarView, params);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is assumed to be a Toolbar; zero insets let the custom view
		// span the full width.
		if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
			ViewParent parent = actionbar.getCustomView().getParent();
			Toolbar toolbar = (Toolbar) parent;
			toolbar.setContentInsetsAbsolute(0, 0);
		}
	}

	/**
	 * Runs after the view exists, so the wave views can be added to the inflated layouts before
	 * the media service binds and the first duration tick is posted.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		completeButton.setVisibility(View.VISIBLE);
		completeButton.setOnClickListener(this);
		addWaveViews();
		bindMediaService();
		handler.sendEmptyMessage(MSG_DEVICE_TIMING);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The wake lock is held from here until onDestroyView releases it.
		WakeLockHelper.acquireWakeLock();
		if (!paused) {
			// onPause always comes before onStop, so on a restart paused is still true here; this
			// call therefore happens only on the first start.
			onDeviceDisconnected(device);
		}
	}

	// 保存未完成的测量数据
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// BloodOxygenLong must be Serializable for this call and the matching restore in
		// onCreateView.
		outState.putSerializable("oxyl", measureData);
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
		// The waveform is re-sent only when both static view handlers exist and a source has
		// already arrived.
		if (OxygenWaveView.handler != null && PulseHistogramView.handler != null) {
			if (!TextUtils.isEmpty(source)) {
				if (hasSource) {
					notifyWaveViews();
				}
			}
		}
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The timer is stopped first so no tick adds samples while the remaining samples are
		// flushed and the result is saved.
		WakeLockHelper.releaseWakeLock();
		stopMeasure();
		handler.removeMessages(MSG_DEVICE_TIMING);

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (serviceManager != null) {
			serviceManager.stopPlayback();
			serviceManager.shutdown();
			serviceManager.unbind();
			// The shared holder is cleared only if it still points to this instance, leaving any
			// other manager in place.
			if (MediaBroadcastHolder.serviceManager == serviceManager) {
				MediaBroadcastHolder.serviceManager = null;
			}
			serviceManager = null;
		}
		if (!dataDeleted) {
			flushSampleData();
			dataDeleted = false;
		}
		// Notifies listeners of "property_refresh_my_modules" with null old and new values.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		// 保存测量结果数据
		saveMeasureResult();

		CloudApplication.sDebugEnabled = false;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// stopMeasure can run repeatedly: the timer is nulled after its first cancel, and
		// cancelling a cancelled task has no effect.
		stopMeasure();
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// The actionbar_title id reaches neither branch, so title clicks do nothing here; the
		// second condition reduces to the complete button.
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			handleBack();
		} else if (id != com.sellarel.profile.R.id.actionbar_title && id == R.id.oxygen_measure_complete) {
			finishMeasure();
		}
	}

	@Override
	public void onServiceConnectComplete() {
		// A one-item playlist holding the raw warn sound; updateAlarm later starts or stops its
		// playback.
		List<Media> playlist = new LinkedList<>();
		Media media = new Media();
		media.setRawId(R.raw.warn);
		playlist.add(media);
		serviceManager.setPlaylist(playlist);
		serviceManager.setRepeatMode(0);
	}

	@Override
	public void onClear() {
		// A delete result of -1 counts as failure, so dataDeleted stays false and the samples are
		// still flushed on destroy.
		if (measureData != null) {
			if (oxygenCache.delete(measureData) != -1) {
				dataDeleted = true;
			}
		}
	}

	/**
	 * 创建血氧波形和脉搏柱状图视图。
	 */
	private void addWaveViews() {
		// Both views are sized from the application's stored screen width and height.
		waveView = new OxygenWaveView(measureActivity, null, CloudApplication.screenWidth, CloudApplication.screenHeight);
		oxWaveLayout.addView(waveView);
		histogramView = new PulseHistogramView(measureActivity, null, CloudApplication.screenWidth, CloudApplication.screenHeight);
		pulseWaveLayout.addView(histogramView);
		pulseWaveLayout.setBackgroundColor(0xffd9eeff);
	}

	/**
	 * 创建服务所需要的资源组件。
	 */
	private void bindMediaService() {
		serviceManager = new ServiceManager(measureActivity);
		MediaBroadcastHolder.serviceManager = serviceManager;
		serviceManager.setListener(this);
		serviceManager.bind();
	}

	/**
	 * 当有数据来时，同步数据给WaveViews。
	 */
	private void notifyWaveViews() {
		// The same source string is posted to both views' static handlers; a missing handler is
		// skipped.
		Message msg1 = null;
		if (OxygenWaveView.handler != null) {
			msg1 = (OxygenWaveView.handler).obtainMessage();
			if (msg1 != null) {
				msg1.obj = source;
				msg1.sendToTarget();
			}
		}
		if (PulseHistogramView.handler != null) {
			msg1 = (PulseHistogramView.handler).obtainMessage();
			if (msg1 != null) {
				msg1.obj = source;
				msg1.sendToTarget();
			}
		}
	}

	/**
	 * 完成测量，保存测量结果并打开测量详情。
	 */
	private void finishMeasure() {
		// Sampling stops before saving so no tick changes the lists mid-save. The detail screen
		// opens only when a record exists, and the activity finishes in every case.
		if (measureActivity.measureDialog != null) {
			measureActivity.measureDialog.dismiss();
		}
		stopMeasure();
		if (measureData != null) {
			saveMeasureResult();
			DefaultModuleManager.getInstance().getModuleByType(DeviceType2.OXYL)
					.toSingleDetail(getActivity(), measureData.getMeasureUID(), false);
		}
		measureActivity.finish();
	}

	/**
	 * 保存测量记录：写入剩余采样数据，计算平均值后刷新到缓存。
	 */
	private void saveMeasureResult() {

		// Without a record there is nothing to update, and flushSampleData would have no id to
		// append to.
		if (measureData == null) {
			return;
		}

		flushSampleData();

		// The record is re-read so the averages cover every batch appended to the cache, not just
		// the in-memory object.
		BloodOxygenLong bloodOxygenLong = oxygenCache.queryForMeasureUID(measureData.getMeasureUID());

		// 如果出现意外情况，比如没有插入过数据，则在此中断
		if (bloodOxygenLong == null) {
			return;
		}

		try {
			// The oxygen-list average becomes the oxygen average and the rate-list average the
			// rate average; the (int) cast drops any fraction, so 95.5 is stored as 95.
			int oxygenLevelIsBelow90Duration = (int) MeasureUidUtil.average(bloodOxygenLong.getOxygenLongList());
			int oxygenLevelAvage = (int) MeasureUidUtil.average(bloodOxygenLong.getRateLongList());
			bloodOxygenLong.setOxygenAverage(oxygenLevelIsBelow90Duration);
			bloodOxygenLong.setPeriod(2);
			bloodOxygenLong.setRateAverage(oxygenLevelAvage);
			bloodOxygenLong.setActionFlag(1001);
			bloodOxygenLong.setSource(source);
			bloodOxygenLong.invalidate();
			oxygenCache.flush(bloodOxygenLong);
			// the finished record goes up with the module's sync ("oxyl"), as the spot readings do
			((CacheController<?, ?, ?>) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.OXYL).getCacheController())
					.synchronize(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将采样队列中尚未保存的数据追加到缓存。
	 */
	private synchronized void flushSampleData() {
		// Synchronized on the fragment, the same monitor SamplingTask uses, so a tick cannot add a
		// sample between encoding and clearing.
		if (measureData == null) {
			return;
		}
		byte[] oxygens = MeasureUidUtil.encodeSamples(oxygenList);
		byte[] rates = MeasureUidUtil.encodeSamples(rateList);
		oxygenCache.appendLongData(measureData.getId().intValue(), oxygens, rates);
		oxygenList.clear();
		rateList.clear();
	}
	
	/**
	 * Runs on the Timer thread, first after 2 seconds and then every 2 seconds. Each run appends
	 * the latest pair, then either tries to create the record or persists a full batch.
	 */
	class SamplingTask extends TimerTask {
		@Override
		public void run() {
			synchronized (BloodOxygenLongMeasureFragment.this) {

			// The values must be decimal integer strings for Integer.valueOf; an empty value is
			// recorded as 0.
			if (TextUtils.isEmpty(oxygenValue)) {
				oxygenValue = "0";
			}

			if (TextUtils.isEmpty(rateValue)) {
				rateValue = "0";
			}
			oxygenList.add(Integer.valueOf(oxygenValue));
			rateList.add(Integer.valueOf(rateValue));

			byte[] oxygens = MeasureUidUtil.encodeSamples(oxygenList);
			byte[] rates = MeasureUidUtil.encodeSamples(rateList);
            // Until a record exists, the single pair is kept only if both values are positive, and
            // the lists are cleared either way. Zero readings taken before the sensor settles are
            // therefore never stored.
            if (firstSample) {

                boolean positive = true;
				if (oxygenList.size() > 0) {
                    if (oxygenList.get(0) <= 0) {
                        positive = false;
                    }
                }

                if (rateList.size() > 0) {
                    if (rateList.get(0) <= 0) {
                        positive = false;
                    }
                }

				if (positive) {
					measureData = oxygenCache.addNewMeasureData(oxygens, rates);
					firstSample = false;
				}

				rateList.clear();
				oxygenList.clear();
            } else if (rateList.size() == oxygenList.size() && rateList.size() == 150) {
                oxygenCache.appendLongData(measureData.getId().intValue(), oxygens, rates);
				rateList.clear();
				oxygenList.clear();
            }

			// Resetting here means the next tick records 0 unless a fresh reading arrives within
			// its 2 seconds.
			oxygenValue = "0";
			rateValue = "0";

			}
		}
	}

	/**
	 * Created on the thread that constructs the fragment, so its messages run there and can touch
	 * views. Removing pending ticks before rescheduling keeps one tick in the queue.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DEVICE_TIMING:
				durationView.setText(DateUtils.formatDuration((int) ((System.currentTimeMillis() - startTime) / 1000)));
				removeMessages(MSG_DEVICE_TIMING);
				sendEmptyMessageDelayed(MSG_DEVICE_TIMING, 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void handleDeviceMessage(Message msg) {
		// Messages are ignored only when the fragment is both detached and not visible.
		if (isDetached() && !isVisible()) {
			return;
		}
		switch (msg.what) {
		// State 1014 under message 512 stops sampling and shows the bluetooth error dialog.
		case 512:
			int state = msg.arg1;
			switch (state) {
			case 1014:
				stopMeasure();
				showBluetoothErrorDialog();
				break;
			}

			break;
		// arg1 carries the result type, arg2 its code and obj the info string.
		case 514:
			int type = msg.arg1;
			int code = msg.arg2;
			String info = (String) msg.obj;
			handleProtocolResult(type, code, info);

		default:
			break;
		}
	}

	/**
	 * 处理设备返回的协议结果。
	 */
	private void handleProtocolResult(int type, int code, String info) {

		// Types and codes select the path: type 1 stores info, type 2 with a nonzero code or type
		// 0 with code -1 reports an error, type 2 with code 0 is a reading and type 6 is waveform
		// data.
		if (type == 1) {
			lastMessage = info;
		} else if (type == 2 && code != 0) {
			if (!isDetached()) {
				handleError(code, info);
			}
		} else if (type == 0 && code == -1) {
			// The error text here is the insert_spo2 prompt, not the device's info string.
			if (!isDetached()) {
				handleError(code, getResourceString(R.string.insert_spo2));
			}
		} else if (type == 2 && code == 0) {
			// The first valid reading starts sampling; stopMeasure nulls timer, so a later reading
			// starts a new Timer.
			if (timer == null) {
				FrameworkLog.logDebug("BloodOxygenLongMeasureFragment", "启动定时器");
				if (samplingTask != null) {
					samplingTask.cancel();
				}
				samplingTask = new SamplingTask();
				timer = new Timer();
				timer.schedule(samplingTask, 2000L, 2000L);
			}

			// Info is split on ";" with oxygen first and rate second: "96;72" gives "96" and "72".
			// With fewer than two fields the reading is dropped, but the timer has already
			// started.
			String[] param = info.split(";");
			if (param.length <= 1) {
				return;
			}
			// A valid reading closes any showing error dialog, unless the low-battery path has set
			// dialogDismissed.
			if (dialog != null) {
				if (dialog.isShowing() && !dialogDismissed) {
					dialogState = DIALOG_ERROR_NULL;
					dialog.dismiss();
				}
			}
			// These writes share the fragment's monitor with SamplingTask, so a tick sees both
			// values from the same reading.
			synchronized (this) {
			oxygenValue = param[0];
			rateValue = param[1];

			// 血氧值大于0且小于90时进行报警。
			updateAlarm(oxygenValue);

			// 当有新的数据到来时，增加新的log信息
			appendLog(info);
			updateValues();
			}

			// 测量时长达到12小时后自动结束测量
			long currentTimeMillis = System.currentTimeMillis();
			// 43,200,000 ms is 12 × 3600 × 1000.
			if (startTime != null && currentTimeMillis - startTime >= 43200000L) {
				stopMeasure();
				finishMeasure();
			}
		} else if (type == 6) {
			if (dialog != null) {
				if (dialog.isShowing() && !dialogDismissed) {
					dialog.dismiss();
					dialogState = DIALOG_ERROR_NULL;
				}
			}
			source = info;
			hasSource = true;
			notifyWaveViews();
		}

		return;
	}

	private void updateValues() {

		// Runs on every reading; a value of 0 or below shows the no_value text.
		if (!isVisible()) {
			return;
		}
		if (Integer.valueOf(oxygenValue) > 0) {
			oxygenValueView.setText(oxygenValue);
		} else {
			oxygenValueView.setText(getResourceString(R.string.no_value));
		}

		if (Integer.valueOf(rateValue) > 0) {
			rateValueView.setText(rateValue);
		} else {
			rateValueView.setText(getResourceString(R.string.no_value));
		}

		int time = (int)((System.currentTimeMillis() - startTime) / 1000);
		// The complete button is enabled only once a record exists and more than 30 seconds have
		// passed; handleError disables it again.
		if (!firstSample && !completeButton.isEnabled() && time > 30) {
			completeButton.setEnabled(true);
		}


	}

	/**
	 * 更新报警
	 */
	private void updateAlarm(String oxygenValue) {
		// In verbose mode every reading starts playback, whatever the value or setting.
		if (FrameworkFlags.verboseMode) {
			serviceManager.start();
			return;
		}

		// With the alarm on, 85 starts playback, while 95 or 0 stops it.
		if (alarmEnabled && isServiceReady()) {
			if (Integer.valueOf(oxygenValue) > 0 && Integer.valueOf(oxygenValue) < 90) {
				serviceManager.start();
			} else {
				serviceManager.stopPlayback();
			}
		}
	}

	/**
	 * 逐步添加log
	 */
	private void appendLog(String info) {
		log = log + info + "|";
	}

	/**
	 * 给该fragment的语音提示方法，用于判断播放器当前状态。
	 */
	private boolean isServiceReady() {
		// A state of -1 counts as not ready.
		return serviceManager != null && serviceManager.getState() != -1;
	}

	/**
	 * The builder is prepared first; no dialog is shown if the activity is null or the fragment
	 * detached. A showing dialog is replaced, and since the new one cannot be cancelled, only its
	 * buttons close it. Callers set dialogState after this returns.
	 */
	private void showDialog(String title, String message, String defaultButton,
			DialogInterface.OnClickListener defaultClickListener, String cancelButton,
			DialogInterface.OnClickListener cancelClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setTitle(title);

		if (defaultClickListener != null) {
			builder.setPositiveButton(defaultButton, defaultClickListener);
		}

		if (cancelClickListener != null) {
			builder.setNegativeButton(cancelButton, cancelClickListener);
		}

		if (measureActivity == null) {
			return;
		}

		if (isDetached()) {
			return;
		}

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialogState = DIALOG_ERROR_NULL;
			}
		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogState = DIALOG_ERROR_NULL;
			}
		});
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogState = DIALOG_ERROR_NULL;

			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * The single button finishes the activity, which ends the measurement through onDestroyView.
	 */
	private void showLowBatteryDialog(String currentValue) {

		if (dialogState != DIALOG_ERROR_BATTERY) {
			showDialog(getResourceString(R.string.low_battery), getString(R.string.ear_low_battery),
					getResourceString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							measureActivity.finish();
							dialogState = DIALOG_ERROR_NULL;
							dialogDismissed = false;
						}
					}, null, null);

			dialogState = DIALOG_ERROR_BATTERY;
		}
	}

	/**
	 * Continue resets the state and calls onDeviceDisconnected again; exit finishes the activity.
	 */
	private void showAbnormalDialog(String currentValue) {
		// 如果当前状态不是"测量异常"
		if (dialogState != DIALOG_ERROR_ABNORMAL) {
			showDialog(getResourceString(R.string.measure_abnormal),
					getString(R.string.insert_spo2),
					getResourceString(R.string.continue_measure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogState = DIALOG_ERROR_NULL;
							onDeviceDisconnected(device);
						}
					}, getResourceString(R.string.action_exitmeasure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogState = DIALOG_ERROR_NULL;
							measureActivity.finish();
						}
					});

			dialogState = DIALOG_ERROR_ABNORMAL;
		}
	}

	/**
	 * Ending from this dialog goes through finishMeasure, so the record is saved and its detail
	 * opened.
	 */
	private void showBluetoothErrorDialog() {
		if (dialogState != DIALOG_BLUETOOTH) {
			showDialog(getResourceString(R.string.bluetooth_connection_error),
					getResourceString(R.string.bluetooth_disconnect),
					getResourceString(R.string.end_measurement), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogState = DIALOG_ERROR_NULL;
							// 触发测量结束动作
							finishMeasure();
						}
					}, null, null);
			dialogState = DIALOG_BLUETOOTH;

		}
	}

	/**
	 * The readings are zeroed so ticks record 0 during the error, and the complete button is
	 * disabled.
	 */
	private void handleError(int code, String error) {
		measuring = true;
		synchronized (this) {
			oxygenValue = "0";
			rateValue = "0";
		}
		completeButton.setEnabled(false);
		if (isDetached()) {
			return;
		}
		// Codes 1 and 3 show the low-battery dialog and stop sampling once, then set
		// dialogDismissed. Codes -1 and 2 show the abnormal dialog while dialogDismissed is false;
		// other codes only zero the readings.
		switch (code) {
		case 1:
		case 3:
			if (!dialogDismissed) {
				showLowBatteryDialog(error);
				onMeasureStart();
				stopMeasure();
				dialogDismissed = true;
			}

			break;
		case -1:
		case 2:
			if (!dialogDismissed) {
				showAbnormalDialog(error);
			}
			break;
		default:
			break;
		}

	}

	private void stopMeasure() {

		// 结束测量动作
		onMeasureStart();

		// The task and timer are both cancelled, and timer is nulled so the next valid reading
		// creates a new one.
		if (samplingTask != null) {
			samplingTask.cancel();
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	@Override
	public void handleBack() {
		// On confirmed exit the record is deleted and measureData nulled, so saveMeasureResult and
		// flushSampleData then return early.
		measureActivity.confirmExit(new MeasureActivity.MeasureStopListener() {
			@Override
			public void onStop() {
				oxygenCache.delete(measureData);
				dataDeleted = true;
				measureData = null;
			}
		});
	}


	/**
	 * Reads strings through the application's resources, so this works even when the fragment is
	 * not attached.
	 */
	private String getResourceString(int resId) {
		return CloudApplication.getInstance().getResources().getString(resId);
	}

}

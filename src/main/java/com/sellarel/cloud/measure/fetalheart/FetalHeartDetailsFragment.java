/*
 * Shows the details of one stored fetal heart measurement, found by the "measureUID" argument, and
 * plays back its recording through the MediaPlayerFragment hooks. onAttach loads the record and
 * switches audio to in-call mode. onCreateView binds the views. onActivityCreated fills in the
 * result text, builds the main chart and shows the first example chart. onStart loads the record
 * again and leaves the screen if it is gone. onServiceConnectComplete sets the playlist and starts
 * a polling thread that moves the seek bar. The seek bar, the chart's scroll position and the
 * heart rate text all follow the play position, and onStop saves that position so the next
 * showPlayInfo can return to it.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartController2;
import com.sellarel.cloud.measure.fetalheart.widget.FetalHeartRateDetailsChart;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.chart2.OnSlideListener;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.media.bean.Media;
import com.sellarel.widget.TagView;
import com.sellarel.widget.TagItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 胎心・结果详情
 */
public class FetalHeartDetailsFragment extends MediaPlayerFragment implements
		View.OnClickListener {

	/**
	 * Set by a cast in onAttach, so a host that is not a MeasureDataActivity throws
	 * ClassCastException there.
	 */
	private MeasureDataActivity measureActivity;
	private View rootView;

	private RelativeLayout playbackProgressBar; // 播放条
	private LinearLayout fetalReference; // 参考范围
	private FrameLayout dynamicPolyline; // 动态折线图
	private LinearLayout simpleChart; // 图

	private TextView heartRateText; // 心率
	private TextView avgHeartRateText; // 平均胎心率
	private TextView timeText; // 时间
	private TextView remarkText; // 备注
	private TextView suggestText; // 建议
	private CloudWebView suggestWebView; // 建议（web）
	private TextView nearlyTimeOne;
	private TextView nearlyTimeTwo;
	private TextView nearlyTimeThree;
	private TextView nearlyValueOne;
	private TextView nearlyValueTwo;
	private TextView nearlyValueThree;
	private TextView fetalText; // 图的描述
	private TextView playbackCurrentTime; // 播放当前时间点
	private TextView playbackTotalTime; // 播放总时长

	private ImageView fetalOpen; // 折叠
	private ImageView fetalLeft; // 左演示
	private ImageView fetalRight; // 右演示
	private ImageView playbackBtn; // 播放

	private SeekBar playbackSeek;

	private TagView tagView;
	private RelativeLayout moreDataLayout;

	private FetalHeartRateDetailsChart chart;
	/**
	 * Whether the reference range panel is open; the fetal_open click flips it and swaps the icon.
	 */
	boolean expanded = false;

	private Account account;

	/**
	 * Filled from string arrays in initExamplesAndListeners and indexed by examplePosition minus
	 * 4097 in showExample.
	 */
	private String[] examples = null;
	private String[] exampleDescs = null;
	/**
	 * Replaced by the cache lookup in onAttach and again in checkDataAvailable; it can become
	 * null, which bindResultData, initChart and createPlaylist check before use.
	 */
	private FetalHeart fetalHeart = new FetalHeart();
	private FetalHeartController2 controller;

	/**
	 * Cycles through 4097 to 4101, five positions, by nextExample and previousExample; 4097 maps
	 * to example index 0.
	 */
	private int examplePosition = 4097;
	private HeadsetPlugReceiver headsetReceiver;

	private String measureUID;
	/**
	 * Play position captured in onStop and restored by showPlayInfo; it stays 0 until the first
	 * stop.
	 */
	private int savedDuration = 0;

	private AudioManager audioManager;

	/**
	 * getArguments() must be non-null and hold "measureUID". The in-call audio mode set here is
	 * reset in onDestroy and set again in resumePlayback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		measureActivity = (MeasureDataActivity) activity;
		controller = new FetalHeartController2();
		account = AccountProxy.getInstance().getCurrentAccount();
		measureUID = getArguments().getString("measureUID");
		fetalHeart = ((FetalHeartCache) controller.getModel())
				.queryForMeasureUID(measureUID);

		audioManager = (AudioManager) CloudApplication.getInstance()
				.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_CALL);

		// The null check keeps the receiver from being registered twice; onDetach unregisters it
		// and clears the field.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetPlugReceiver();
			IntentFilter intentFler = new IntentFilter(
					Intent.ACTION_HEADSET_PLUG);
			getActivity().registerReceiver(headsetReceiver, intentFler);
		}

		// Stores whatever the lookup returned, including null when no record matches.
		TemporaryData.save(TemporaryData.SINGLE_FH, fetalHeart);
	}

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// A missing "state" extra reads as 0, so it turns the speakerphone on; values
				// other than 0 and 1 change nothing.
				if (intent.getIntExtra("state", 0) == 0) {
					// 不插着耳麦的时候
					audioManager.setSpeakerphoneOn(true);
				} else if (intent.getIntExtra("state", 0) == 1) {
					// 插着耳麦的时候
					audioManager.setSpeakerphoneOn(false);
				}
			}
		}
	}

	/**
	 * Replaces the action bar with a custom view whose back button, share button and title all
	 * route their clicks to onClick.
	 */
	@Override
	protected void onVisible() {
		ActionBar parentActionBar = measureActivity.getSupportActionBar();

		// Actionbar配置
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBar = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		ImageButton leftAction = (ImageButton) actionBar
				.findViewById(R.id.actionbar_left);
		leftAction.setImageResource(R.drawable.public_ic_back);
		leftAction.setOnClickListener(this);

		ImageButton rightAction = (ImageButton) actionBar
				.findViewById(R.id.actionbar_right);
		rightAction.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
		rightAction.setOnClickListener(this);

		TextView title = (TextView) actionBar
				.findViewById(R.id.actionbar_title);
		title.setText(getString(R.string.result_details_title));
		title.setOnClickListener(this);

		parentActionBar.setCustomView(actionBar, layoutParams);
		parentActionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		parentActionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar, and its insets are set to zero so the
		// custom view can use the full width.
		if (parentActionBar.getCustomView() != null
				&& (parentActionBar.getCustomView().getParent() != null)) {
			// actionbar的父控件
			Toolbar toolbar = (Toolbar) parentActionBar.getCustomView().getParent();
			toolbar.setContentInsetsAbsolute(0, 0);
		}
	}

	/**
	 * Binds the views, hides the history trend and the recent-measurement block (the nearly* views
	 * are bound but stay hidden), and asks the host for a recommendation keyed "fh".
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fhr_result_details,
				container, false);
		// A missing record, or a record without an ID, passes -1.
		measureActivity.showRecommendation(
				getChildFragmentManager(),
				"fh",
				fetalHeart == null || fetalHeart.getRecordID() == null ? -1 : fetalHeart
						.getRecordID());

		playbackProgressBar = (RelativeLayout) rootView
				.findViewById(R.id.playback_progress_bar);
		fetalReference = (LinearLayout) rootView
				.findViewById(R.id.fetal_reference);

		heartRateText = (TextView) rootView
				.findViewById(R.id.tv_fhr_heart_rate);
		avgHeartRateText = (TextView) rootView
				.findViewById(R.id.tv_fhr_avg_heart_rate);
		remarkText = (TextView) rootView
				.findViewById(R.id.tv_fhr_result_details_remark);
		timeText = (TextView) rootView
				.findViewById(R.id.tv_fhr_result_details_time);
		nearlyTimeOne = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_one_time);
		nearlyTimeTwo = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_two_time);
		nearlyTimeThree = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_three_time);
		nearlyValueOne = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_one_value);
		nearlyValueTwo = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_two_value);
		nearlyValueThree = (TextView) rootView
				.findViewById(R.id.tv_nearly_measurement_item_three_value);
		((TextView) rootView.findViewById(R.id.tv_history_trend))
				.setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.tv_history_trend_hint))
				.setVisibility(View.GONE);
		fetalText = (TextView) rootView.findViewById(R.id.fetal_text);

		fetalLeft = (ImageView) rootView.findViewById(R.id.fetal_left);
		fetalRight = (ImageView) rootView.findViewById(R.id.fetal_right);
		fetalOpen = (ImageView) rootView.findViewById(R.id.fetal_open);
		dynamicPolyline = (FrameLayout) rootView
				.findViewById(R.id.dynamic_polyline);

		playbackBtn = (ImageView) rootView.findViewById(R.id.playback_btn);
		playbackSeek = (SeekBar) rootView.findViewById(R.id.playback_seek);
		playbackCurrentTime = (TextView) rootView
				.findViewById(R.id.playback_current_time);
		playbackTotalTime = (TextView) rootView
				.findViewById(R.id.playback_total_time);

		simpleChart = (LinearLayout) rootView.findViewById(R.id.fl_simple_chart);

		rootView.findViewById(R.id.item_nearly_measurement).setVisibility(
				View.GONE);
		suggestText = (TextView) rootView
				.findViewById(R.id.bs_result_details_suggestTV);
		suggestWebView = (CloudWebView) rootView
				.findViewById(R.id.result_details_suggestWV);
		tagView = (TagView) rootView.findViewById(R.id.tagv_fh);
		moreDataLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_more_data);

		// Must run after the views above are bound, because it attaches listeners to them.
		initExamplesAndListeners();

		return rootView;
	}

	/**
	 * 加载示例文字并设置控件监听
	 */
	private void initExamplesAndListeners() {
		// showExample uses the clamped index of this array on exampleDescs too, so exampleDescs
		// must be at least as long.
		examples = getActivity().getResources().getStringArray(R.array.example);
		exampleDescs = getActivity().getResources().getStringArray(
				R.array.example_desc);
		fetalLeft.setOnClickListener(this);
		fetalRight.setOnClickListener(this);
		fetalOpen.setOnClickListener(this);
		playbackBtn.setOnClickListener(this);

		playbackSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Runs for user drags and also for every programmatic setProgress (handler, chart,
			// showPlayInfo), but only user drags seek the audio. The chart scrolls to progress /
			// 1000, so 12500 scrolls to point 12.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					seekTo(progress);
				}
				seekBar.setProgress(progress);
				if (chart != null) {
					chart.scrollTo(progress / 1000);
				}
				playbackCurrentTime.setText(DateUtils.formatTime(progress));
			}
		});
	}

	/**
	 * 更新播放进度与时长的显示
	 */
	private void showPlayInfo() {
		// Called from onStart, onViewShown and onServiceConnectComplete. It sets the seek range
		// from getDuration and restores savedDuration both on the bar and in the player.
		FrameworkLog.logDebug("play_espresso", "--->使用保存的进度："
				+ savedDuration);
		// 更新GUI
		playbackSeek.setMax(getDuration());
		playbackSeek.setClickable(false);
		playbackSeek.setProgress(savedDuration);
		seekTo(savedDuration);
		playbackTotalTime.setText(DateUtils.formatTime(getDuration()));

		playbackCurrentTime.setText(DateUtils.formatTime(savedDuration));
		FrameworkLog.logDebug("play_espresso",
				"音频信息：" + DateUtils.formatTime(getDuration()));

		// 强制更新
		updatePlayButton();
	}

	@Override
	public void onViewShown() {
		super.onViewShown();
		// Skips the refresh when the fragment is not currently visible.
		if (isVisible())
			showPlayInfo();
	}

	/**
	 * 更新播放按钮
	 */
	private void updatePlayButton() {
		// Only state 2 shows the stop icon; every other state shows the start icon.
		FrameworkLog.logDebug("play_espresso",
				"play_state:" + getPlayState() + "," + getDuration() + ","
						+ DateUtils.formatTime(getDuration()));

		// 2：正在播放
		if (getPlayState() != 2) {
			playbackBtn.setBackgroundResource(R.drawable.btn_fhr_start);
		} else {
			playbackBtn.setBackgroundResource(R.drawable.ic_fhr_stop);
		}
	}

	/**
	 * Receives position updates from playThread and applies them to the seek bar on the thread
	 * this Handler is bound to; msg.what carries the position.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			playbackSeek.setProgress(msg.what);
		};
	};

	/**
	 * Polls every 50 ms and posts the current position only while the state is 2. The interrupt
	 * from onDestroy ends the loop: if the thread is sleeping, sleep throws at once; otherwise the
	 * set flag makes the next sleep throw.
	 */
	private Thread playThread = new Thread() {
		@Override
		public void run() {
			do {
				if (getPlayState() == 2) {
					Message msg = handler.obtainMessage();
					msg.what = getCurrentPosition();
					msg.sendToTarget();
				}

				try {
					sleep(50L);
				} catch (InterruptedException e) {
					return;
				}
			} while (true);

		};
	};

	/**
	 * 初始化图表
	 */
	private void initChart() {
		// Builds the main chart from the record's packed rate data, or from null when there is no
		// record.
		chart = new FetalHeartRateDetailsChart(getActivity());
		chart.loadPackedData(fetalHeart == null ? null : fetalHeart
				.getPackFetalHeartRate());
		chart.setSingleSeries(false);
		ChartView chartView = chart.createChart();
		chartView.setSlideListener(new OnSlideListener() {
			@Override
			public void onStartSlide(android.view.MotionEvent event) {
				// Saved so that onFinishSlide resumes only if audio was playing when the drag
				// began.
				lastPlayState = getPlayState();
				FrameworkLog.logDebug(
						FetalHeartDetailsFragment.class.getSimpleName(),
						"-->startSlide");
				if (lastPlayState == 2) {
					pause();
					updatePlayButton();
					playbackBtn.setBackgroundResource(R.drawable.btn_fhr_start);
				}
			}

			@Override
			public void onFinishSlide() {
				FrameworkLog.logDebug(
						FetalHeartDetailsFragment.class.getSimpleName(),
						"-->finish slide");

				if (lastPlayState == 2) {
					play();
					updatePlayButton();
				}

				// Moves the audio to the seek bar position, which the chart drag has updated
				// through onTimeChanged.
				if (playbackSeek.getProgress() >= 0) {
					seekTo(playbackSeek.getProgress());
				}
			}
		});
		dynamicPolyline.addView(chartView);

		chart.setListener(new FetalHeartRateDetailsChart.ChartListener() {
			@Override
			public void onTimeChanged(int currentPoint) {
				// Chart points map to seek units of 1000 each, so point 7 sets progress 7000.
				playbackSeek.setProgress(currentPoint * 1000);
			}

			@Override
			public void onHeartRateChanged(int current) {
				// Callbacks can arrive after the fragment is hidden or detached; in that case the
				// text is left unchanged.
				if (getActivity() == null || !isVisible())
					return;

				heartRateText.setText(fetalHeart.getValueDislay(getActivity(),
						current));
			}
		});
	}

	/**
	 * Play state captured at the start of a chart drag.
	 */
	private int lastPlayState;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bindResultData and initChart both depend on views bound in onCreateView, which has
		// already run by this point.
		bindResultData();
		initChart();

		playbackBtn.setBackgroundResource(R.drawable.btn_fhr_start);

		// Needs examples from initExamplesAndListeners and the controller from onAttach. The start value 4097
		// shows the first example.
		showExample(examplePosition);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Leaves the screen if the record has been deleted since onAttach; otherwise it refreshes
		// the play display.
		if (!checkDataAvailable()) {
			measureActivity.handleBack();
		} else {
			FrameworkLog.logDebug(getClass().getSimpleName(), "--->onStart");
			showPlayInfo();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		pause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The position is read before stop(), so showPlayInfo can seek back to it later.
		savedDuration = getCurrentPosition();
		FrameworkLog.logError(getClass().getSimpleName(), "--->save duration:"
				+ savedDuration);
		stop();
	}

	@Override
	public void onDestroy() {
		// Undoes the in-call mode from onAttach, removes the controller from ControllerManager,
		// destroys the web view and interrupts the polling thread.
		audioManager.setMode(AudioManager.MODE_NORMAL);

		if (controller != null) {
			com.sellarel.framework.data.controller.ControllerManager.getInstance()
					.remove(controller);
			controller = null;
		}
		if (suggestWebView != null) {
			suggestWebView.destroy();
		}
		playThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onAttach; clearing the field lets a later onAttach
		// register again.
		if (headsetReceiver != null) {
			getActivity().unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void handleDeviceMessage(Message msg) {

	}

	@Override
	public void handleBack() {

	}

	private void bindResultData() {
		// With no record, every field keeps its layout default.
		if (fetalHeart == null) {
			return;
		}

		if (measureActivity.isHideHistoryEntry()) {
			rootView.findViewById(R.id.tv_content).setVisibility(View.GONE);
		} else {
			((TextView) rootView.findViewById(R.id.tv_content))
					.setText(getString(R.string.more_fetalheart_data));
			rootView.findViewById(R.id.more_data_container)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DefaultModuleManager.getInstance()
									.getModuleByType(DeviceType2.FH)
									.toDataCenter(getActivity());
						}
					});
		}
		// The more-data row is hidden in both branches above, even when a click listener was just
		// attached.
		moreDataLayout.setVisibility(View.GONE);

		List<Integer> dataList = fetalHeart.getPackFetalHeartRate();
		String valueString = getResources().getString(R.string.no_value);

		if (dataList != null && dataList.size() > 0) {
			// Each packed entry holds two 16-bit halves. The current rate is shown only when the
			// upper half is 0 and the lower is not: 0x0000008C shows 140, while 0x0001008C shows
			// the no-value text.
			int upHeart = dataList.get(0) >> 16;
			int downHeart = (dataList.get(0)) & 0xffff;
			if (upHeart == 0 && downHeart != 0) {
				valueString = downHeart + "";
			}
		}
		heartRateText.setText(valueString);

		// A null average shows the no-value text; otherwise the record formats the average for
		// display.
		avgHeartRateText.setText(fetalHeart.getAvgFetal() == null ? getResources().getString(R.string.no_value): fetalHeart.getAvgFetalDisplay(measureActivity) + "");
		timeText.setText(DateUtils.formatTime(fetalHeart.getMeasureTime()));

		String readme = fetalHeart.getReadme();

		// A non-empty note becomes tags, and the plain remark text stays hidden either way.
		if (!TextUtils.isEmpty(readme) && !readme.equals("")) {
			showRemark(readme);
		}
		remarkText.setVisibility(View.GONE);
	}

	/**
	 * A string without a space becomes one non-editable tag; otherwise it is split on single
	 * spaces, so two spaces in a row put an empty string among the items.
	 */
	private void showRemark(String tags) {
		if (tags == null)
			return;
		if (!tags.contains(" ")) {
			TagItem ti = new TagItem(0, tags);
			ti.editable = false;
			tagView.addTag(ti);
		} else {
			String[] items = tags.split(" ");
			tagView.addTags(items, false);
		}
	}

	private boolean useTestUrl = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fetal_left:
			previousExample();
			break;
		case R.id.actionbar_left:
			pause();
			measureActivity.handleBack();
			break;

		case R.id.fetal_right:
			nextExample();
			break;
		case R.id.fetal_open:
			// Toggles the reference range panel and its icon; the expanded field tracks the
			// current state.
			if (expanded) {
				fetalOpen.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ic_pickup));
				fetalReference.setVisibility(View.GONE);
				expanded = false;
			} else {
				fetalOpen.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ic_open));
				fetalReference.setVisibility(View.VISIBLE);
				expanded = true;
			}
			break;
		case R.id.playback_btn:
			// Speaker routing is set from the current headset state before playback starts or
			// stops.
			toggleSpeaker();
			togglePlayback();
			break;
		case R.id.actionbar_right:
			share();
			break;
		case R.id.actionbar_title:
			// The title click flips the audio URL choice only in verbose mode.
			if (FrameworkFlags.verboseMode) {
				this.useTestUrl = !this.useTestUrl;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 播放/暂停
	 */
	private void togglePlayback() {
		// State 2 pauses, states 3 and 1 resume, and any other state loads the playlist before
		// playing; the button is then refreshed.
		if (getPlayState() == 2) {
			pause();
		} else if (getPlayState() == 3
				|| getPlayState() == 1) {
			play();
		} else {
			startPlaylist();
			play();
		}
		updatePlayButton();
	}

	/**
	 * @category 分享
	 */
	private void share() {
		// Uploads the record under the key FetalHeart's class name, then shows the result through
		// the error dialog with code 13 and the returned error, unless the activity is gone or
		// finishing.
		HashMap<String, FetalHeart> params = new HashMap<String, FetalHeart>();
		params.put(FetalHeart.class.getName(), fetalHeart);

		controller.upload(getActivity(), params, new OnCompleteListener() {

			@Override
			public void onComplete(int error, Object result) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				ErrorDialogManager.showErrorDialog(getActivity(),
						13, error, true);
			}
		});
	}

	/**
	 * @category 检查数据可用性。
	 */
	private boolean checkDataAvailable() {
		// Side effect: replaces fetalHeart with a fresh lookup. A missing record, or an action
		// flag equal to 1201, counts as unavailable.
		FrameworkLog.logDebug("accelerate", "检查数据可用性");
		if (controller == null) {
			FrameworkLog.logDebug("accelerate", "控制器未初始化");
			return false;
		} else {
			fetalHeart = ((FetalHeartCache) controller.getModel())
					.queryForMeasureUID(measureUID);
			if (fetalHeart == null
					|| fetalHeart.getActionFlag()
							.equals(1201)) {
				FrameworkLog.logDebug("accelerate", "数据已被删除");
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * The text and description come from examplePosition, clamped to 0 .. examples.length - 1,
	 * while the chart data comes from position. Every caller passes examplePosition, so the two
	 * match; for example, 4099 gives index 2.
	 */
	private void showExample(int position) {
		int currentPosition;

		if (examplePosition - 4097 < 0) {
			currentPosition = 0;
		} else if ((examplePosition - 4097) >= examples.length) {
			currentPosition = examples.length - 1;
		} else {
			currentPosition = examplePosition - 4097;
		}

		fetalText.setText(examples[currentPosition]);
		// Clearing first makes each call replace the previous example rather than add to it.
		simpleChart.removeAllViews();

		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setText(exampleDescs[currentPosition]);
		textView.setPadding((int) getResources().getDimension(
				R.dimen.sample_margin_horizal), (int) getResources()
				.getDimension(R.dimen.sample_margin_vertical), (int)

		getResources().getDimension(R.dimen.sample_margin_horizal),
				(int) getResources()
						.getDimension(R.dimen.sample_margin_vertical));
		textView.setTextColor(0xff888888);
		textView.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		simpleChart.addView(textView);

		// This local chart shadows the field, so the main chart built by initChart is left
		// untouched.
		FetalHeartRateDetailsChart chart = new FetalHeartRateDetailsChart(
				getActivity());
		chart.setSingleSeries(true);
		chart.setContinuous(false);
		// Position 4100 draws the controller's generated index and sine samples; the other
		// positions load packed data from the controller.
		if (position == 4100) {
			chart.loadSeries(controller.createIndexSamples(),
					controller.createSineSamples());
		} else {
			chart.loadPackedData(controller.loadChartData(position));
		}

		ChartView chartView = chart.createChart();

		LinearLayout chartLayout = new LinearLayout(getActivity());
		chartLayout
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		chartLayout.addView(chartView);

		simpleChart.addView(chartLayout);
	}

	private void nextExample() {
		// Wraps from 4101 back to 4097.
		++examplePosition;
		if (examplePosition > 4101) {
			examplePosition = 4097;
		}
		showExample(examplePosition);
	}

	private void previousExample() {
		// Wraps from 4097 around to 4101.
		--examplePosition;
		if (examplePosition < 4097) {
			examplePosition = 4101;
		}
		showExample(examplePosition);
	}

	@Override
	public void onServiceConnectComplete() {
		// 设置播放模式
		setPlayMode(1);
		setPlaylist(createPlaylist());
		playThread.start();
		FrameworkLog.logDebug(getClass().getSimpleName(),
				"--->OnServiceConnectComplete");

		showPlayInfo();
	}

	@Override
	protected List<Media> createPlaylist() {
		// The playlist has one item, or none when there is no record.
		ArrayList<Media> list = new ArrayList<Media>();
		// A missing record has nothing to play; onStart then leaves the screen.
		if (fetalHeart == null) {
			return list;
		}
		Media main = new Media();
		// Uses the local WAV path only if it is non-empty and the file exists; otherwise it builds
		// a URL from the record ID.
		main.setRawPath(TextUtils.isEmpty(fetalHeart.getWavAddress()) ? buildAudioUrl(fetalHeart)
				: !new File(fetalHeart.getWavAddress()).exists() ? buildAudioUrl(fetalHeart)
						: fetalHeart.getWavAddress());
		list.add(main);
		return list;
	}

	/**
	 * useTestUrl is toggled from the title in verbose mode. It takes effect only when createPlaylist
	 * next builds the playlist.
	 */
	private String buildAudioUrl(FetalHeart heart) {
		return useTestUrl ? "http://203.0.113.10/files/index.mp3"
				: EnvironmentConfig.getBaseUrl() + "/x/fh/" + heart.getRecordID()
						+ ".mp3";
	}

	@Override
	public void onStateChanged() {
		// Any state change resets the shown time and the seek bar to 0 and refreshes the button.
		super.onStateChanged();
		FrameworkLog.logWarn(getClass().getSimpleName(), "--->getPlayState:"
				+ getPlayState());
		updatePlayButton();

		playbackCurrentTime.setText(DateUtils.formatTime(0));
		playbackSeek.setProgress(0);

		updatePlayButton();
	}

	@Override
	public void onComplete() {
		// When playback completes, both times and the seek bar are reset to 0.
		super.onComplete();
		playbackCurrentTime.setText(DateUtils.formatTime(0));
		playbackTotalTime.setText(DateUtils.formatTime(0));
		playbackSeek.setProgress(0);

		updatePlayButton();
	}

	@Override
	protected void resumePlayback() {
		// Reapplies the in-call mode that onDestroy resets to normal.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	@Deprecated
	private void toggleSpeaker() {
		// Checks the headset when the play button is clicked; the receiver applies the same
		// routing when the headset is plugged in or removed.
		if (audioManager.isWiredHeadsetOn()) {
			audioManager.setSpeakerphoneOn(false);
		} else {
			audioManager.setSpeakerphoneOn(true);
		}
	}
}

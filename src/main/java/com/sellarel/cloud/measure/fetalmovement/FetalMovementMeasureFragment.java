/*
 * Records fetal movements tapped by the user on the record button or sent as media-button
 * broadcasts. Each tap vibrates and raises the raw count. A tap counts as effective only when at
 * least five minutes have passed since the last effective one, unless verbose mode is on;
 * effective taps are plotted on the chart and written through the controller at once. A one-second
 * timer shows the time elapsed since the movement's begin time. The counters and click times go
 * through the saved-instance Bundle, and onDestroy either keeps or deletes the record depending on
 * the discarded flag and the elapsed time.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.RefuseMeausreFetalDialogActivity;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementMeasureController;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementResultController;
import com.sellarel.cloud.measure.fetalmonitor.widget.FetalMovementDynamicChart;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.profile.R;

import java.util.ArrayList;

/**
 * One onClick handles the action-bar cancel button, the action-bar title and both measuring
 * buttons, dispatching by view id.
 */
public class FetalMovementMeasureFragment extends MeasureBaseFragment implements OnClickListener {

	/**
	 * 最大设置时间
	 */
	private static final long recordTimeout = FrameworkFlags.verboseMode?10*1000: 40 * 60 * 1000l;

	private View rootView;

	/** 活动点击的次数 */
	private int clickCount = 0;

	/**
	 * Shows clickTimes.size(), the effective taps, while clickCountText shows every tap, including
	 * those rejected by the five-minute rule.
	 */
	private TextView effectiveCountText;
	/** 点击的次数的显示文字 */
	private TextView clickCountText;
	/** 显示记录的时间 */
	private TextView timeText;

	/** 点击完成 */
	private TextView completeButton;
	/** 胎动记录 */
	private TextView recordButton;

	/** 胎动记录的集合 */
	private ArrayList<Integer> clickTimes = new ArrayList<Integer>();
	/** 点击的时间 */
	private ArrayList<Long> clickTimesMillis = new ArrayList<Long>();

	/** 上次动态胎动记录的时间 */
	private long lastClickTime = 0l;

	/** 震动管理器 */
	private Vibrator vibrator;

	/**
	 * Host for the chart view; initChart adds a newly built chart view to it each time it runs.
	 */
	private FrameLayout scaleContainer;
	/** 动态的胎动图 */
	private FetalMovementDynamicChart chart;

	/** 用户放弃此次数据时。 */
	private boolean discarded = false;

	/** 心跳提示 */
	private TextView heartHintText;

	/** 胎动对象 */
	private FetalMovement movement;

	/** 胎动记录的管理器 */
	private FetalMovementMeasureController recordManager;

	/** 媒体广播 */
	private MediaButtonReceiver mediaReceiver;

	/**
	 * Set by casting in onAttach, so a host that is not a MeasureActivity fails there with
	 * ClassCastException.
	 */
	private MeasureActivity measureActivity;
	/**
	 * Read once in the constructor, so isFemaleAccount judges whichever account was current when
	 * the fragment was instantiated.
	 */
	private Account account;

	public FetalMovementMeasureFragment() {
		account = AccountProxy.getInstance().getCurrentAccount();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		measureActivity = (MeasureActivity) activity;

		recordManager = new FetalMovementMeasureController();

		// The controller is created before this check, but for a refused account onCreateView
		// later skips the receiver, timer and movement set-up because it checks the same
		// condition.
		if (!isFemaleAccount()) {
			RefuseMeausreFetalDialogActivity
					.start(getActivity(),
							RefuseMeausreFetalDialogActivity.maleFetalType);
			getActivity().finish();
		}
	}

	@Override
	protected void onVisible() {
		ActionBar actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customActionBar = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView actionBarTitle = (TextView) customActionBar
				.findViewById(R.id.actionbar_title);
		// The title stays as inflated when the host has no measure account.
		if (measureActivity != null && measureActivity.getMeasureAccount() != null) {
			actionBarTitle.setText(measureActivity.getMeasureAccount().getDisplayName());
		}
		ImageButton imageButton = (ImageButton) customActionBar
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		imageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		// The left button is routed through onClick to handleBack. The title click below only acts
		// in verbose mode.
		imageButton.setOnClickListener(this);
		
		actionBarTitle.setOnClickListener(this);
		
		// 这里要认真对待从Xml中加载进来的各个属性。
		actionBar.setCustomView(customActionBar, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Assumes the custom view's parent is a Toolbar; removing its content insets lets the
		// custom bar span the full width.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar toolbar = ((Toolbar) actionBar.getCustomView()
					.getParent());
			toolbar.setContentInsetsAbsolute(0, 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_fetal_move_measure,
				container, false);
		// The action bar is rebuilt on every view creation, including after the activity is
		// recreated.
		onVisible();
		effectiveCountText = (TextView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.fetal_effective_text);
		clickCountText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fetal_clik_text);
		timeText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fetal_time);
		completeButton = (TextView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_complete);
		recordButton = (TextView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.tv_record_fetal_movement);
		scaleContainer = (FrameLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fl_fetal_scale);
		heartHintText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fetal_heart_hint);

		// Fragment 本身就等同于Activity 因此在这里 其状态同样被保存在Activity中。
		if (isFemaleAccount()) {
			// Restoring must come before initMeasureViews, so that initChart replots the restored
			// click times and an existing movement is kept instead of a new one being created. The
			// views must already be found because restoreState writes the counters.
			restoreState(savedInstanceState);
			initMeasureViews();
			registerMediaReceiver();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 恢复保存数据
	 * 
	 * @param savedInstanceState
	 */
	private void restoreState(Bundle savedInstanceState) {
		// All saved keys are written together in onSaveInstanceState, so the presence of the
		// movement key alone gates the whole restore.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("fm_mesure_obj")) {
			movement = (FetalMovement) savedInstanceState.get("fm_mesure_obj");
			clickCount = savedInstanceState.getInt("fm_measure_click_num");
			lastClickTime = savedInstanceState
					.getLong("fm_measure_pro_click_time");

			clickTimes = savedInstanceState
					.getIntegerArrayList("fm_measure_data_list");
			// The values are appended to clickTimesMillis, which is only correct because a new
			// instance starts with an empty list.
			long tmparr[] = savedInstanceState.getLongArray("fm_measure_tmp_arr");
			for (int i = 0; i < tmparr.length; i++) {
				clickTimesMillis.add(tmparr[i]);
			}
			// Only the counters are written here; the chart points are replayed later by
			// initChart.
			clickCountText.setText("" + clickCount);
			effectiveCountText.setText("" + clickTimes.size());
		}
		
	}

	/**
	 * 注册媒体按键广播，用于线控记录胎动。
	 */
	private void registerMediaReceiver() {
		IntentFilter filter = new IntentFilter();
		// The intent's key event is never inspected, so every delivered ACTION_MEDIA_BUTTON
		// broadcast counts as one tap.
		filter.addAction(Intent.ACTION_MEDIA_BUTTON);
		mediaReceiver = new MediaButtonReceiver();
		getActivity().registerReceiver(mediaReceiver, filter);
	}

	/**
	 * 初始化震动、按钮、图表和计时器。
	 */
	private void initMeasureViews() {
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		completeButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		initChart();
		// 初始化第一条记录。这里忽略首次初始化时产生的轻微性能开销。
		if (movement == null) {
			// 未曾记录
			movement = recordManager.createMovement(System.currentTimeMillis());
		}

		// The first tick runs one second later. timerTask re-posts itself while sReleaseEnabled is
		// true; setting it to false in onClear or onDestroy stops the rescheduling.
		handler.postDelayed(timerTask, 1 * 1000);
		CloudApplication.sReleaseEnabled = true;
	}

	/**
	 * 初始化图表
	 */
	private void initChart() {
		chart = new FetalMovementDynamicChart(getActivity());
		// After a restore, the loop below plots each saved millisecond timestamp again, so the
		// chart matches the counters.
		scaleContainer.addView(chart.getView());
		//重新加入点
		if(clickTimesMillis.size() > 0){
			for(int i=0; i < clickTimesMillis.size();i++){
				chart.addPoint(clickTimesMillis.get(i));
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The discarded flag is cleared on every start, not only on first creation.
		discarded = false;
		// Paired with releaseWakeLock in onDestroyView.
		WakeLockHelper.acquireWakeLock();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys must match those read in restoreState. The Long list is copied into a long[]
		// because Bundle offers no putter for a List of Long.
		outState.putSerializable("fm_mesure_obj", movement);
		outState.putIntegerArrayList("fm_measure_data_list", clickTimes);
		outState.putInt("fm_measure_click_num", clickCount);
		outState.putLong("fm_measure_pro_click_time", lastClickTime);
		
		long tmparr[] = new long[clickTimesMillis.size()];
		for (int i = 0; i < clickTimesMillis.size(); i++) {
			tmparr[i] = clickTimesMillis.get(i);
		}
		outState.putLongArray("fm_measure_tmp_arr", tmparr);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// 注销蓝牙线控监听程序
		if (mediaReceiver != null) {
			getActivity().unregisterReceiver(mediaReceiver);
		}

		// Passing null removes both the pending timer tick and any pending hint-hiding message.
		handler.removeCallbacksAndMessages(null);

		// Skipped when discarded, and also on a configuration change, because the recreated
		// instance continues the same movement from the Bundle.
		if (discarded == false && !getActivity().isChangingConfigurations()) {
			FrameworkLog.logError("espresso", "onDestory时选择保存数据");
			if (movement == null) {
				FrameworkLog.logError("espresso", "立刻检查此处代码!");
			} else {
				// 不足15分钟时丢弃本次记录
				if (!FrameworkFlags.verboseMode&&System.currentTimeMillis()
						- movement.getRecordBeginTime() < 15 * 60 * 1000l) {
					onClear();
				} else {
					movement = recordManager.appendMovementData(
							movement, System.currentTimeMillis(), clickCount,
							clickTimes, false);
				}
			}
		}

		CloudApplication.sReleaseEnabled = false;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		WakeLockHelper.releaseWakeLock();
		// The chart goes with the view: its timer stops here when the time limit was not reached.
		if (chart != null) {
			chart.onTimeout();
		}
		super.onDestroyView();
	}

	/**
	 * 用户放弃从始至今的数据。
	 */
	@Override
	public void onClear() {
		FrameworkLog.logError("espresso", ">>>#用户舍弃本次胎动数据");
		this.discarded = true;
		if (movement == null) {
			FrameworkLog.logError("espresso", "删除失败");
			return;
		}
		recordManager.deleteMovement(movement);
		CloudApplication.sReleaseEnabled = false;
	}

	/**
	 * 延时隐藏心跳提示
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 4097 is sent by markMovement three seconds after an early tap, hiding the
			// hint again.
			if (msg.what == 4097) {
				heartHintText.setVisibility(View.INVISIBLE);
			}
		};
	};

	/**
	 * 每秒更新记录时长
	 */
	Runnable timerTask = new Runnable() {
		// Elapsed time is measured from the movement's begin time; for example, 125,000 ms becomes
		// 125 seconds for display. Past the limit, chart.onTimeout is called again on every tick.
		// movement is non-null here because initMeasureViews creates it before posting the first
		// tick.
		@Override
		public void run() {
			// 计算当前的活动时间。
			long actuallyDuration = System.currentTimeMillis()
					- movement.getRecordBeginTime();
			if (actuallyDuration > recordTimeout && chart != null) {
				chart.onTimeout();
			}
			timeText.setText(FetalMovementModule
					.getDisplayTextFromSecond((int) (actuallyDuration / 1000)));
			if (CloudApplication.sReleaseEnabled) {
				handler.postDelayed(this, 1 * 1000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case R.id.actionbar_title:
			if (FrameworkFlags.verboseMode) {
				AccountProxy.getInstance().logout(getActivity(), true);
			}
			break;
		case com.sellarel.mcloud.rafy.R.id.tv_measure_complete:
			long currentMills = System.currentTimeMillis();

			//跳过15分钟限制
			if(FrameworkFlags.verboseMode){
				showResult();
				break;
			}
			
			
			// 15 minutes is 900,000 ms; shorter sessions get the dialog offering to continue or
			// finish without saving.
			if (currentMills - movement.getRecordBeginTime() < 15 * 60 * 1000l) {
				showDiscardDialog();
			} else {
				// 更新此次胎动的信息，允许添加
				showResult();
			}

			break;
		case com.sellarel.mcloud.rafy.R.id.tv_record_fetal_movement:
			// 创建新的纪录
			markMovement();
			break;
		}
	}

	/**
	 * 记录一次胎动点击
	 */
	private void markMovement() {

		// After a discard, taps from either the button or the media receiver are ignored.
		if (discarded) {
			return;
		}

		// Pattern: wait 10 ms, vibrate 10 ms, wait 100 ms, vibrate 500 ms; -1 plays it once.
		vibrator.vibrate(new long[] { 10, 10, 100, 500 }, -1);

		// 活动点击的次数
		clickCount++;
		clickCountText.setText("" + clickCount);

		// 距上次有效点击不足5分钟时只提示，不计入有效次数
		if (!FrameworkFlags.verboseMode&&System.currentTimeMillis() - lastClickTime < 5 * 60 * 1000l) {
			// 需要提示用户
			heartHintText.setVisibility(View.VISIBLE);
			// lastClickTime starts at 0, so the first tap is always counted. A tap 3 minutes after
			// the last counted one shows the hint; one 6 minutes after is recorded. Removing the
			// pending message first keeps the hint visible for three seconds after the latest
			// early tap.
			handler.removeMessages(4097);
			handler.sendEmptyMessageDelayed(4097, 3 * 1000);
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			
			// Seconds are stored as int for the saved record, while the full milliseconds are kept
			// separately for the chart.
			this.clickTimes.add((int) (currentTimeMillis / 1000));
			this.clickTimesMillis.add(currentTimeMillis);
			chart.addPoint(currentTimeMillis);
			// 记录
			lastClickTime = System.currentTimeMillis();
			// 有效点击的次数
			effectiveCountText.setText("" + clickTimes.size());

			// The record is updated on every effective tap, so the stored data stays current if
			// the session ends abruptly.
			movement = recordManager.appendMovementData(movement,
					System.currentTimeMillis(), clickCount, clickTimes, true);
			FrameworkLog.logError("espresso", ">>>#data:" + clickTimes);
		}
	}

	/**
	 * 显示测量结果
	 */
	private void showResult() {
		// 更新此次胎动的信息，允许添加
		movement = recordManager.appendMovementData(movement,
				System.currentTimeMillis(), clickCount, clickTimes, true);
		// 切换到结果页面显示数据
		Fragment resultController = new FetalMovementResultController()
				.getFragment(4100, false);
		// The result fragment receives the movement as an argument keyed by the FetalMovement
		// class name.
		Bundle bundle = new Bundle();
		bundle.putSerializable(FetalMovement.class.getName(), movement);
		resultController.setArguments(bundle);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Removing this fragment ends its lifecycle, so onDestroy afterwards runs its save branch
		// with discarded still false.
		transaction.remove(this);
		transaction.add(com.sellarel.mcloud.rafy.R.id.measure_container, resultController);
		transaction.disallowAddToBackStack();
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 弹出用户选择界面
	 */
	private void showDiscardDialog() {
		// 弹出一个dialog，让用户选择是继续还是完成。
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage(
						"记录时间小于15分钟，无法计算平均胎动，点击完成将不保存本次记录")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					// Continue does nothing beyond the dialog closing, so the session keeps
					// running.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setNegativeButton("完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onClear runs before finish, so discarded is already true when onDestroy
						// is reached and the short record is not appended again.
						onClear();
						measureActivity.finish();
						dialog.dismiss();
					}
				}).show();
	}

	private class MediaButtonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			markMovement();
		}

	}

	/** 判断用户的gender */
	private boolean isFemaleAccount() {
		// A null gender counts as not female, so the account is refused.
		return account.isMale() == null ? false : !account.isMale();
	}

	@Override
	public void handleBack() {
		measureActivity.confirmExit(new MeasureActivity.MeasureStopListener() {

			@Override
			public void onStop() {
				// onClear runs only if confirmExit invokes this listener.
				onClear();
			}
		});
	}

	/**
	 * Device messages are ignored; taps arrive only through the record button and media
	 * broadcasts.
	 */
	@Override
	public void handleDeviceMessage(Message msg) {
	}

}

/*
 * Runs the connect step of a single-channel ECG measurement. It opens the device through the
 * shared EcgMonitor, shows a device picker and looping guide images, and moves the static
 * connectState (0 device not ready, 1 wearing guide, 2 starting, 3 connected) through
 * updateConnectViews. Device events reach handleDeviceMessage, which maps connection states and
 * error codes onto connectState and error dialogs. The Start button fills the protocol frame from
 * the contact person and then shows an agreement dialog, whose confirm requests the measurement.
 * connectState is written into the arguments and the saved state and read back in onCreateView;
 * reaching state 3 hands over to the measure fragment.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgProtocolFrame;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.HeartRateLimit;
import com.sellarel.cloud.measure.electrocardiogram1Channel.widget.SampleDialog;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Arrays;

public class EcgConnectFragment extends EcgMeasureBaseFragment implements View.OnClickListener {

	private Dialog deviceDialog = null;
	private MeasureActivity activity;
	private ListView deviceList = null;
	private String[] deviceNames = null;
	private TextView debugText;
	private Button measureButton;
	private ImageView measureImage;
	private TextView measureText;
	private TextView explanationText;
	private RelativeLayout actionbarRight;
	private ViewFlipper connectFlipper;
	/**
	 * Set the first time state 3 is handled, so the measure fragment is shown and monitoring
	 * started at most once per fragment instance.
	 */
	private boolean monitoring = false; // 监测状态
	/**
	 * While true, each frameHandler message shows the next guide frame and posts the following
	 * one.
	 */
	private boolean flipping;
	private int flipIninterval = 3000;
	/**
	 * Position in guideImageResources; it wraps modulo the array length.
	 */
	private int frameIndex;

	/** 指南图片资源集合 */
	private int[] guideImageResources = {
			R.drawable.dcg1_guide1, R.drawable.dcg1_guide1, R.drawable.dcg1_guide1, R.drawable.dcg1_guide2,
			R.drawable.dcg1_guide2, R.drawable.dcg1_guide2, R.drawable.dcg1_guide2

	};
	/** 连接状态图片资源 */
	private int[] connectionImages = { R.drawable.guideview_connection_01, R.drawable.guideview_connection_02,
			R.drawable.guideview_connection_03 };

	private LayoutInflater inflater;
	private View dialogView;
	private LinearLayout connImgLayout;
	private TextView tvTeach;
	/**
	 * Set by showConnectFailure and cleared only by that dialog's reconnect button; while set, the
	 * connect-error, disconnect and not-found paths raise no further failure dialog.
	 */
	private boolean cancelled;
	private Dialog errorDialog;

	/** 连接状态现在的状态码 */
	private static int connectState;

	/**
	 * Self-rescheduling animation loop: each message shows one frame and posts the next 800 ms
	 * later, so the 7 frames take 5.6 s per cycle (guide1 for three frames, guide2 for four).
	 * Clearing flipping ends the chain at the next delivery.
	 */
	private Handler frameHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (flipping) {
				measureImage.setImageResource(guideImageResources[frameIndex]);
				frameIndex = (frameIndex + 1) % guideImageResources.length;
				frameHandler.sendEmptyMessageDelayed(0, 800);
			}
			super.handleMessage(msg);
		}
	};
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureActivity) activity;
		// connectState is static and outlives fragment instances, so it is reset here and again in
		// onDetach.
		connectState = 0;
	}

	@Override
	public void onDetach() {
		activity = null;
		connectState = 0;
		super.onDetach();
	}

	@Override
	protected void onVisible() {
		// Replaces the action bar with a custom view holding the contact's name, a cancel button
		// (handled as back) and a right button that stays hidden.
		ActionBar abar = this.activity.getSupportActionBar();

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
		@SuppressWarnings("unused")
		ImageView actionbar_iv = (ImageView) actionbarView.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
		TextView actionbar_tv = (TextView) actionbarView.findViewById(com.sellarel.profile.R.id.actionbar_title);

		// 检查昵称是否为空
		ContactPerson mContactPerson = activity.getContactPerson();
		String username = mContactPerson == null ? null : mContactPerson.getDisplayName();
		actionbar_tv.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
		actionbar_tv.setText(username == null ? "" : username);

		RelativeLayout ll_cancel = (RelativeLayout) actionbarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		ll_cancel.setOnClickListener(this);

		ImageView actionbar_iv_cancel = (ImageView) actionbarView.findViewById(R.id.actionbar_left_img);
		actionbar_iv_cancel.setImageResource(R.drawable.personalinformationview_ic_cancel);

		ImageView actionbar_right = (ImageView) actionbarView.findViewById(com.sellarel.subscribe.R.id.actionbar_right_img);
		actionbar_right.setImageResource(R.drawable.setting_view_navibar_ic_setting_highlight);

		LinearLayout ll_action_title = (LinearLayout) actionbarView.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		ll_action_title.setOnClickListener(this);

		actionbarRight = (RelativeLayout) actionbarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		actionbarRight.setVisibility(View.GONE);
		actionbarRight.setOnClickListener(this);

		abar.setCustomView(actionbarView, layoutParams);
		abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		abar.setDisplayShowCustomEnabled(true);

		// Zeroes the parent Toolbar's insets so the MATCH_PARENT custom view spans the whole bar.
		if (abar.getCustomView() != null && abar.getCustomView().getParent() != null) {
			((Toolbar) abar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onDestroyView() {
		Bundle args = getArguments();
		// onCreateView reads "connect_state" from the arguments, so a recreated view resumes at
		// the same step.
		if (args != null)
			args.putInt("connect_state", connectState);

		if (measureImage != null) {
			// Stops the guide animation; clearing measureImage keeps this block from running
			// twice.
			frameHandler.removeCallbacks(null);
			frameHandler.removeMessages(0);
			measureImage.clearAnimation();
			measureImage = null;
		}
		super.onDestroyView();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("connect_state", connectState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run first: it assigns recordController and measureController, which are used next
		// and in fillProtocolFrame.
		super.onCreateView(inflater, container, savedInstanceState);
		// The contact person bound here is also the one fillProtocolFrame and updateMeasureMode
		// read.
		recordController.bindProxyPerson(activity.getContactPerson());
		// the monitor opens the patch: its search fills the device list the wearer picks from
		measureController.openDevice(null, activity.getApplicationContext());
		System.out.println("<<>>#onCreateView");

		Bundle args = getArguments();
		if (args != null) {
			connectState = args.getInt("connect_state");
		}

		onVisible();

		rootView = inflater.inflate(R.layout.fragment_dcg1_connect, container, false);

		/** 引导模块 */
		measureText = (TextView) rootView.findViewById(R.id.text_measure); // sub
																			// title
		// 设置测量面板的首幅面板
		measureImage = (ImageView) rootView.findViewById(R.id.img_measure);

		measureButton = (Button) rootView.findViewById(R.id.btn_measure);
		connectFlipper = (ViewFlipper) rootView.findViewById(R.id.pressure_connect_flag_iv);

		explanationText = (TextView) rootView.findViewById(R.id.text_explanationset);
		tvTeach = (TextView) rootView.findViewById(R.id.tv_teach);
		tvTeach.setOnClickListener(this);
		debugText = (TextView) rootView.findViewById(R.id.text_debug);
		connImgLayout = (LinearLayout) rootView.findViewById(R.id.ll_conn_img);
		measureButton.setOnClickListener(this);
		explanationText.setOnClickListener(this);
		// The order matters: updateConnectViews and showConnectStatus use views bound above, and
		// updateMeasureMode sets the age-based mode after them.
		updateCmdMode();

		// Every view must be bound before this point. updateConnectViews then applies connectState on
		// top of the defaults.
		setMeasureViewsEnabled(false);
		showConnectStatus();
		updateConnectViews();

		updateMeasureMode();

		return rootView;
	}

	private void updateCmdMode() {
		EcgMonitor.setCmdMode(ElectroCardioGram1ChannelModule.getElectricPoleTeye());
	}

	private void updateMeasureMode() {
		// Picks the monitor mode from the contact's age: 2 for age 14 or less, otherwise 1. A
		// missing age counts as 25, so it is adult. For example, age 14 gives 2 and age 15 gives
		// 1. HeartRateLimit gets an age group only when a contact exists.
		ContactPerson p = activity.getContactPerson();
		if (p == null) {
			EcgMonitor.getInstance();
			EcgMonitor.setMeasureMode(1); // adult mode
		} else {
			int age;
			if (p.getAge() != null)
				age = p.getAge();
			else
				age = 25;

			if (age <= 14) {
				EcgMonitor.getInstance();
				EcgMonitor.setMeasureMode(2); // child mode

			} else {
				EcgMonitor.getInstance();
				EcgMonitor.setMeasureMode(1); // adult mode

			}
			HeartRateLimit.setAgeGroup(age);
		}
	}

	/**
	 * The disabled branch leaves measureButton's enabled state alone; updateConnectViews sets it per
	 * state.
	 */
	private void setMeasureViewsEnabled(boolean enabled) {

		if (enabled) {
			actionbarRight.setVisibility(View.GONE);
			explanationText.setVisibility(View.GONE);
			measureButton.setEnabled(true);
		} else {
			actionbarRight.setVisibility(View.GONE);
			explanationText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// connectFlipper was bound in onCreateView, which runs before this; its three connection
		// images cycle every 500 ms.
		for (int i = 0; i < connectionImages.length; i++) {
			connectFlipper.addView(createGuideImage(connectionImages[i]));
		}
		connectFlipper.setFlipInterval(500);
		connectFlipper.startFlipping();
	}

	private ImageView createGuideImage(int resource) {

		ImageView iv = new ImageView(getActivity());
		iv.setBackgroundResource(resource);
		return iv;
	}

	@Override
	public void onStart() {
		super.onStart();
		// actionbarRight and explanationText are bound in onCreateView, which runs before onStart.
		setMeasureViewsEnabled(activity.isMeasureEnabled());
	}

	private void updateConnectViews() {
		// the device already reports state 4: at least show the fitting guide
		if (EcgMonitor.getInstance().getStateCode() == 4 && connectState < 1) {
			connectState = 1;
		}

		switch (connectState) {
		// Removing pending messages first keeps a single animation chain running when state 0 is
		// applied again.
		case 0: {
			flipping = true;
			frameHandler.removeMessages(0);
			frameHandler.sendEmptyMessage(0);
			measureButton.setText("开始");
			setMeasureViewsEnabled(false);
			connImgLayout.setVisibility(View.VISIBLE);
			measureButton.setEnabled(false);
			// This overrides the VISIBLE set by setMeasureViewsEnabled(false) just above.
			explanationText.setVisibility(View.INVISIBLE);
			measureText.setText("(请打开设备开关)");
			tvTeach.setVisibility(View.INVISIBLE);

		}
			break;
		case 1: {
			dismissDeviceList();
			tvTeach.setVisibility(View.VISIBLE);
			// Adds the underline flag and keeps the paint's existing flags.
			tvTeach.getPaint().setFlags(tvTeach.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			connImgLayout.setVisibility(View.INVISIBLE);

			// Stops the guide loop before the fixed wearing image replaces the current frame.
			flipping = false;
			// flip image overrider
			measureImage.setImageResource(R.drawable.ddxd_pic);

			explanationText.setVisibility(View.VISIBLE);

			measureText.setText("如图佩戴载具,\n将对应电极扣在电极片上");

			CharSequence s1 = "开始";
			measureButton.setEnabled(true);
			measureButton.setText(s1);
			break;
		}
		case 2: {
			explanationText.setVisibility(View.INVISIBLE);

			measureText.setText("正在启动监测...");
			measureButton.setEnabled(false);
			measureButton.setText("开始");
			break;
		}
		case 3: {// 设备连接完成,
			RecordDataCache.getInstance().resetFeel();// 重置标志位

			if (this.deviceAdapter != null)
				this.deviceAdapter.getSelectedDevice();
			// Returning here skips the break; connectState stays 3 and nothing else changes.
			if (monitoring) {
				return;
			}
			monitoring = true;

			// The measure fragment receives the same arguments bundle, which includes the saved
			// connect_state.
			activity.showMeasureFragment(getArguments());

			// 进行监测
			Account account = AccountProxy.getInstance().getCurrentAccount();
			account.startMonitor(26);


			// Started with the same account that began monitoring.
			TaskLauncher.startProfileUpdate(activity, account, null);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Both buttons remove the dialog through dialogTag. The right button goes on only while
	 * activity.bluetoothState is 2, the value showConnectStatus treats as connected.
	 */
	private void showUserAgreement() {
		View ecgView = LayoutInflater.from(activity).inflate(R.layout.dialog_user_agreement, null);
		showAnimatedDialog(ecgView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
				R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, Gravity.CENTER);
		final Button back = (Button) ecgView.findViewById(R.id.left_btn);
		final Button next = (Button) ecgView.findViewById(R.id.right_btn);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialogFragment(getActivity());
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialogFragment(getActivity());
				if (activity.bluetoothState == 2) {
					CloudApplication mContext = CloudApplication.getInstance();
					MeasureActivity mActivity = activity;
					SharedPreferences sp = mContext.getSharedPreferences("EcgMeasureConfigure",
							FragmentActivity.MODE_PRIVATE);
					// The command mode is 3 minus the stored "tvElectrode" value (default 0), so 0
					// gives 3 and 1 gives 2.
					int mode = sp.getInt("tvElectrode", 0);
					sp.getInt("tvAisle", 0);
					EcgMonitor control = EcgMonitor.getInstance();
					EcgMonitor.setCmdMode(3 - mode);
					int res = control.requestMeasure();
					// A non-zero result opens the monitor failure dialog, but the screen still
					// moves to state 2 below.
					if (res != 0) {
						showMonitorFailure(res);
					}
					connectState = 2;
					updateConnectViews();
				}
			}
		});

	}

	/**
	 * Copies the contact's name, age, height and weight into the shared protocol frame and passes
	 * it to the monitor. With no contact it sends "unknown" and zeros; a missing name also becomes
	 * "unknown", and a missing age, height or weight becomes 0.
	 */
	private void fillProtocolFrame() {
		EcgProtocolFrame protocol = EcgProtocolFrame.getInstance();
		ContactPerson p = activity.getContactPerson();
		if (p == null) {
			protocol.userName = "unknown";
			protocol.command = 0;
			protocol.commandFlag = 0;
			protocol.deviceType = 0;
		} else {
			String userName = p.getDisplayName();
			userName = userName == null ? "unknown" : userName;

			int age = 0;
			if (p.getAge() != null)
				age = p.getAge();

			float height = 0f;
			if (p.getHeight()!=null)
				height = Float.parseFloat(p.getHeight());
			
			float weight = 0;
			if (p.getWeight()!=null)
				weight = Float.parseFloat(p.getWeight());
			
			protocol.userName = userName;
			// Each narrowing cast keeps the low 8 bits after truncation; for example, a height of
			// 172.5 becomes 172 and then the byte -84.
			protocol.command = (byte) age;
			protocol.commandFlag = (byte) height;
			protocol.deviceType = (byte) weight;
		}

		measureController.configure(protocol);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_measure:
			// The frame is configured before the agreement is shown, so it is already in place
			// when the right button requests the measurement.
			fillProtocolFrame();
			showUserAgreement();
			break;

		case R.id.tv_teach:
			new Explanationset1ChannelDialog(getActivity()).show();
			break;
		case com.sellarel.widget.R.id.actionbar_left:

			handleBack();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			activity.showFragment((Fragment) this);

			break;
		default:
			break;
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {

		// The base class hands every message to the record controller, even when hidden; the view
		// updates below run only while the fragment is visible.
		super.handleDeviceMessage(msg);
		if (!isVisible())
			return;

		System.out.println(
				"<<>>#" + " what = " + msg.what + ",arg1 = " + msg.arg1 + ",arg2 = " + msg.arg2 + ",obj = "
						+ msg.obj);

		// 512 carries a connection state in arg1; 514 is a device-initiated report whose low word
		// picks the case; 256, 257 and 258 show, refresh and dismiss the device list.
		switch (msg.what) {
		case 512:
			// 连接状态事件
			switch (msg.arg1) {
			// Device state 1 maps to 0, 3 to 3, and 4 to 1, matching the state-4 check in
			// updateConnectViews. Other states only refresh the status from measureType.
			case 1:
				EcgConnectFragment.connectState = 0;
				this.updateConnectViews();
				break;
			case 3:
				EcgConnectFragment.connectState = 3;
				this.updateConnectViews();
				break;
			case 4:
				EcgConnectFragment.connectState = 1;
				this.updateConnectViews();
				break;
			default:
				showConnectStatus();
				break;
			}
			break;
		case 514:
			// 返回设备主动发送的检测消息
			int v = EcgMonitor.getLowWord(msg.arg1);
			// A low word of -1 marks a raw payload, which is only shown as text in verbose mode.
			if (v == -1) {
				if (FrameworkFlags.verboseMode) {
					byte[] displayBuf = (byte[]) msg.obj;
					String displayStr = new String(displayBuf);
					debugText.setText(displayStr);
				}
				return;
			}

			boolean emitAlarm = false;
			// Codes 40 to 42 show a device error and leave the state at 0, set by
			// showConnectFailure. Code 10 with a known arg2 also raises emitAlarm, which
			// afterwards lifts the state to 1.
			switch (v) {
			// measuring process message
			case 40:
				showConnectFailure("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
				break;
			case 41:
				showConnectFailure("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
				break;
			case 42:
				showConnectFailure("心电仪错误", "心电仪无响应，请尝试重启心电仪");
				break;

			case 10:
				switch (msg.arg2) {
				case 247:
					showConnectFailure("监测失败", "心电仪无响应");
					emitAlarm = true;
					break;
				case 248:
					showConnectFailure("监测失败", "心电仪电量过低");
					emitAlarm = true;
					break;
				case 249:
					showConnectFailure("监测失败", "心电仪SD卡存储已满");
					emitAlarm = true;
					break;
				case 252:
					showConnectFailure("监测失败", "心电仪未插入SD卡");
					emitAlarm = true;
					break;
				case 253:
					showConnectFailure("监测失败", "心电仪未插入HDMI导联线");
					emitAlarm = true;
					break;
				default:
					break;
				}
				break;

			// 心电仪状态切换
			case 54:
				this.updateConnectViews();
				break;
			default:
				break;
			}

			// showConnectFailure has just reset the state to 0; moving it to 1 brings back the
			// wearing guide with Start enabled, ready for another attempt.
			if (emitAlarm) {
				EcgConnectFragment.connectState = 1;
				this.updateConnectViews();
			}

			break;

		case 256:
			showDeviceList();
			break;
		case 257:
			refreshDeviceList();
			break;
		case 258:
			dismissDeviceList();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleBack() {
		activity.finish();
	}

	/**
	 * Shared by showAnimatedDialog and removeDialogFragment, so at most one tagged dialog is found
	 * and removed at a time.
	 */
	private static String dialogTag = "dialog";

	/**
	 * 显示dialog窗口
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private SampleDialog showAnimatedDialog(View contentView, int enter, int exit, int popEnter, int popExit, int gravity) {
		// contentView must be inflated with a FragmentActivity context. Uses the platform
		// FragmentManager, not the support one, and shows the dialog inside a transaction that
		// carries the custom animations.
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		int style = android.R.style.Theme_Holo_Light_Dialog;

		SampleDialog menudialog = SampleDialog.newInstance(1, style, gravity);
		menudialog.setContent(contentView);

		android.app.FragmentManager mFragmentManager = activity.getFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
		// 状态切换动画

		menudialog.show(mFragmentTransaction, dialogTag);
		return menudialog;
	}

	/**
	 * Removes the tagged dialog; the removal is not added to the back stack. Any exception, such
	 * as a context that is not a FragmentActivity, is printed and swallowed.
	 */
	public static void removeDialogFragment(Context context) {

		// The tag is looked up when the transaction is built, so a call with no dialog showing
		// commits an empty transaction.
		try {
			FragmentActivity fragmentActivity = ((FragmentActivity) context);
			// 获取DialogFragment管理器
			android.app.FragmentManager mFragmentManager = fragmentActivity.getFragmentManager();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			Activity host = (Activity) context;
			android.app.Fragment prev = host.getFragmentManager().findFragmentByTag(dialogTag);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* show device list if there is more than one device detected */
	private void showDeviceList() {
		// 如果已经连接上了设备则不显示设备列表
		if (connectState >= 1)
			return;

		// Hides any error dialog so the picker is not shown beneath it.
		dismissErrorDialog();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh list layout is inflated on every call; only the create branch hands it to a new
		// dialog.
		dialogView = inflater.inflate(R.layout.dialog_list, null);
		// list view
		deviceList = (ListView) dialogView.findViewById(R.id.device_list);
		// if dialog is just dismissed
		if (deviceDialog != null) {

			// A dialog that still exists was hidden but not dismissed by dismissDeviceList, so it
			// is refreshed and shown again instead of being rebuilt.
			refreshDeviceList();
			deviceDialog.show();
		} else {
			// update device list
			deviceNames = activity.getDeviceNames();
			deviceDialog = createDeviceDialog(deviceNames);
		}
	}

    /*
     * refresh device list content / data source
     */

	private void refreshDeviceList() {
		// refresh device names
		deviceNames = activity.getDeviceNames();
		// refresh adapter
		deviceAdapter.devices.clear();
		deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
		deviceList.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();
		deviceList.invalidate();
	}

	private void dismissDeviceList() {
		// The field is cleared only when the dialog was showing, which is how showDeviceList tells
		// the reuse case from the create case.
		if (deviceDialog != null && deviceDialog.isShowing()) {
			deviceDialog.dismiss();
			deviceDialog = null;
		}
	}

	private ShowDeviceAdapter deviceAdapter;

	public Dialog createDeviceDialog(String[] deviceNames) {
		// The adapter keeps the dialog so it can work with it, and cancelling by a touch outside
		// finishes the whole activity.
		deviceAdapter = new ShowDeviceAdapter(activity);
		deviceAdapter.setDeviceName("mCloud-E");
		deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
		deviceList.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();

		AlertDialog deviceDialog = new AlertDialog.Builder(activity).setTitle(R.string.use_device_select)
				.setView(dialogView).create();
		deviceAdapter.setDialog(deviceDialog);
		deviceDialog.setCanceledOnTouchOutside(true);
		deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// 点击外部区域时触发推出事件。
				activity.finish();
			}
		});
		deviceDialog.show();
		return deviceDialog;
	}

	private void showConnectStatus() {
		// Maps activity.bluetoothState to feedback: -1 error, 2 connected, 3 found, 4
		// disconnected, 5 not found, 6 unsupported; other values show nothing.
		switch (activity.bluetoothState) {
		case -1:
			showConnectError();
			break;
		case 2:
			showDeviceConnected();
			break;
		case 3:
			showDeviceFound();
			break;
		case 4:
			showDisconnected();
			break;
		case 5:
			showDeviceNotFound();
			break;
		case 6:
			showNotSupportDialog();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showDeviceFound() {
		Toast.makeText(activity, "Device Found...", Toast.LENGTH_SHORT).show();
	}

	private void showDeviceConnected() {
		Toast.makeText(activity, "Device Connected...", Toast.LENGTH_SHORT).show();
		dismissErrorDialog();
		dismissDeviceList();
	}

	private void showConnectError() {
		Toast.makeText(activity, "Device connect error...", Toast.LENGTH_SHORT).show();

		if (!cancelled)
			showConnectFailure(getString(R.string.bluetooth_connection_failure),
					getString(R.string.bluetooth_connection_mistakes));
	}

	private void showDisconnected() {
		Toast.makeText(activity, "Device disconnected...", Toast.LENGTH_SHORT).show();
		// Returns without a dialog when the state is 0 or 3.
		if (activity.bluetoothState == 0
				|| activity.bluetoothState == 3) {
			return;
		}
		if (!cancelled)
			showConnectFailure(getString(R.string.bluetooth_connection_error),
					getString(R.string.bluetooth_disconnect));
	}

	private void showDeviceNotFound() {
		Toast.makeText(activity, "Device not found...", Toast.LENGTH_SHORT).show();

		if (!cancelled)
			showConnectFailure(getString(R.string.not_find_device),
					getString(R.string.bluetooth_no_fond_device));
	}

	private void showErrorDialog(String title, String content) {
		// Built only while the field holds no dialog; showConnectFailure clears it first, so each
		// failure gets its own title and content.
		if (errorDialog == null) {
			ConfirmDialog.ConfirmDialogListener confirmDialogListener = new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onConfirm() {
					// Reconnect clears cancelled so later status errors can raise dialogs again,
					// stops the measurement, and re-applies the enabled views only if the fragment
					// is still attached.
					errorDialog.dismiss();
					cancelled = false;
					onMeasureStop();

					if (getActivity() != null)
						setMeasureViewsEnabled(activity.isMeasureEnabled());
				}

				@Override
				public void onCancel() {
					errorDialog.dismiss();
					activity.finish();
				}
			};

			errorDialog = new ConfirmDialog(activity, 1, confirmDialogListener, title, content,
					getString(R.string.reconnect), getString(R.string.action_exitmeasure)).build();
		}
	}

	private void showConnectFailure(String title, String content) {
		// cancelled is set before the activity check, so even a failure that shows no dialog holds
		// back later status dialogs.
		cancelled = true;
		if (activity == null || !activity.isActive)
			return;

		dismissErrorDialog();
		// Clearing the field makes showErrorDialog build a new dialog with this title and content
		// instead of reusing the last one.
		errorDialog = null;
		showErrorDialog(title, content);

		errorDialog.show();

		// Every shown failure drops the screen back to state 0 and restarts the guide animation.
		connectState = 0;
		updateConnectViews();
	}

	private void showNotSupportDialog() {
		// A single button that finishes the activity; the empty cancel does nothing.
		ConfirmDialog.ConfirmDialogListener confirmDialogListener = new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				errorDialog.dismiss();
				activity.finish();
			}

			@Override
			public void onCancel() {

			}
		};

		String res1 = getString(R.string.device_not_support);
		String res2 = getString(R.string.device_not_support_details);
		String res3 = getString(com.sellarel.subscribe.R.string.public_submit);

		errorDialog = new ConfirmDialog(activity, 0, confirmDialogListener, res1, res2, res3, null).build();
		errorDialog.show();
	}

	private void showMonitorFailure(int res) {
		ConfirmDialog.ConfirmDialogListener confirmDialogListener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				errorDialog.dismiss();
				activity.finish();
			}

			@Override
			public void onCancel() {
			}
		};

		String detailString = "";
		// Only 249, 248 and 252 have detail text; any other code shows the title with empty
		// details. The same codes appear as arg2 values in the device report handling.
		switch (res) {
		case 249:
			detailString = "SD卡剩余空间不足";
			break;
		case 248:
			detailString = "电量不足";
			break;
		case 252:
			detailString = "请检查SD卡";
			break;
		default:
			break;
		}
		errorDialog = new ConfirmDialog(activity, 0, confirmDialogListener, "监测失败", detailString,
				getString(com.sellarel.subscribe.R.string.public_submit), null).build();
		errorDialog.show();
	}

	private void dismissErrorDialog() {

		// Only hides the dialog; the reference stays, and showConnectFailure clears it separately.
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
	}
}

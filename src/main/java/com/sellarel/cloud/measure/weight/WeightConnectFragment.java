/*
 * Runs the weight scale's pre-measure screen: once its views exist it reads the host activity's
 * Bluetooth state, then reacts to device messages by changing the hint text, the mode tabs, the
 * failure dialogs and the device picker, and finally hands off to a measuring fragment. Bluetooth
 * state codes go through dispatchBluetoothState and message codes through handleDeviceMessage, and
 * both reach the same show* helpers. Those helpers share failureDialog and the connectFailureShown
 * flag, so each new failure dialog replaces the previous one and a repeated failure stays silent
 * until a reconnect or resync clears the flag. The device picker is rebuilt by showDeviceList,
 * refilled by refreshDeviceList and released by dismissDeviceDialog. startWeightMeasure fills the
 * BFData singleton from the contact before goToMeasure switches fragments.
 */
package com.sellarel.cloud.measure.weight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.result.MeasureWaitFragment;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.bodyfat.BFData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Connection screen for the weight scale. It reacts to measureActivity.bluetoothState and to
 * messages in handleDeviceMessage, and lets the user pick personal (moduleType 1) or mom-baby
 * (moduleType 2) mode before measuring.
 */
public class WeightConnectFragment extends MeasureBaseFragment implements View.OnClickListener{
	
	
	private MeasureActivity measureActivity;
	LayoutInflater inflater;
	ListView deviceList;
	private LinearLayout moduleLayout;
	private LinearLayout connLayout;
	private ImageView personImage;
	private TextView personalTab;
	private TextView momBabyTab;
	private ImageView searchDeviceImage;
	private TextView connHint;
	private TextView tallText;
	/**
	 * Set back to 0 when the user chooses reconnect in the failure dialog.
	 */
	private int connectState = 0;
	/**
	 * True once a connection failure dialog has been requested; showPlaceOnBalance,
	 * showConnectionError and showNoDevice stay silent while it is set, and it is cleared only by
	 * a reconnect or by checkBluetoothState.
	 */
	private boolean connectFailureShown = false;
	private LinearLayout resetLayout;
	/**
	 * Holds whichever failure or not-supported dialog was shown last, so the next one can dismiss
	 * it first.
	 */
	private Dialog failureDialog;
	
	// 体测相关
	private int moduleType = 1;
	private ContactPerson contactPerson;
	/**
	 * Read once when the fragment is constructed, not again on later screens.
	 */
	private Account account = AccountProxy.getInstance().getCurrentAccount();
	
	//数据、视图
	private ShowDeviceAdapter deviceAdapter;
	//Debug专用
	private String className = WeightConnectFragment.class.getName();
	private View rootView = null;
	/**
	 * 设备选择弹窗
	 */
	private Dialog deviceDialog = null;
	private View deviceListView = null;
	/**
	 * Latest names fetched from the activity; refreshDeviceList overwrites it on each call.
	 */
	private String deviceNames[] = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureActivity, or this cast throws. The contact is read once here
		// and used later by initViews and startWeightMeasure.
		measureActivity = (MeasureActivity) activity;
		contactPerson = measureActivity.getContactPerson();
	}
	/**
	 * Builds a custom action bar: the title is the contact's display name, the left cancel icon
	 * closes the screen through handleBack, and the right text opens the manual input screen; both
	 * clicks are routed through onClick.
	 */
	@Override
	protected void onVisible() {
		/*
		 * 设置内容标题
		 */
		ActionBar supportActionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
		LinearLayout ll = (LinearLayout) actionBarView.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		TextView actionBarContent = (TextView) actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		actionBarContent.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
		actionBarContent.setText(measureActivity.getContactPerson().getDisplayName());
		ImageView iv = (ImageView) actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_iv);

		RelativeLayout actionbar_left = (RelativeLayout)actionBarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		boolean isSelf = measureActivity.getMeasureProxy().getExtra(
				"key_is_self_enter", true);
		actionbar_left.setOnClickListener(this);
		ImageView actionbar_left_img = (ImageView) actionBarView.findViewById(R.id.actionbar_left_img);
		actionbar_left_img.setImageResource(R.drawable.personalinformationview_ic_cancel);
		TextView save = (TextView) actionBarView.findViewById(R.id.actionbar_right_text);
		save.setText(getResources().getString(R.string.input_title));
		RelativeLayout del = (RelativeLayout)actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		del .setOnClickListener(this);

		supportActionBar.setCustomView(actionBarView, layoutParams);
		// 隐藏LOGO
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		supportActionBar.setDisplayShowCustomEnabled(true);

		// Clearing the Toolbar's content insets lets the custom view span the full width; the
		// check skips this when the view has no parent yet.
		if(supportActionBar.getCustomView() != null && supportActionBar.getCustomView().getParent() != null){
			((Toolbar)supportActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}
	/**
	 * Syncs Bluetooth state and sets up the action bar before the views are looked up; initViews
	 * must run before bindListeners, because bindListeners uses the tab and reset views that
	 * initViews assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_weight_connect, container, false);

		measureActivity.syncBluetoothState();
		onVisible();

		initViews();
		bindListeners();
		return rootView;
	}
	/**
	 * Closing the picker here keeps its window from outliving the fragment's view.
	 */
	@Override
	public void onDestroyView() {
		dismissDeviceDialog();
		super.onDestroyView();
	}
	
	
	/**
	 * Disables the tab of the mode that was not chosen, so the mode is fixed once measuring
	 * starts. enableTabs enables both tabs again.
	 */
	private void disableUnchosenTab(){
		if (moduleType == 1) {
			momBabyTab.setEnabled(false);
			personalTab.setEnabled(true);
		}else {
			personalTab.setEnabled(false);
			momBabyTab.setEnabled(true);
		}
	}
	
	private void enableTabs(){
		momBabyTab.setEnabled(true);
		personalTab.setEnabled(true);
	}
	/**
	 * Shows the contact's height as a whole number, e.g. a height of 172.6 is shown as "172"
	 * because intValue truncates, and picks the portrait from the contact's gender.
	 */
	private void initViews() {
		moduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_weight_moudle);
		personImage = (ImageView) rootView.findViewById(R.id.iv_person);
		personalTab = (TextView) rootView.findViewById(R.id.tv_personal);
		momBabyTab = (TextView) rootView.findViewById(R.id.tv_mom_baby);
		searchDeviceImage = (ImageView) rootView.findViewById(R.id.iv_search_device);
		connHint = (TextView) rootView.findViewById(R.id.tv_conn_hint);
		connLayout = (LinearLayout) rootView.findViewById(R.id.ll_conn);
		tallText = (TextView) rootView.findViewById(R.id.tv_tall);
		resetLayout = (LinearLayout) rootView.findViewById(R.id.ll_reset);
		Float height = Float.valueOf(contactPerson.getHeight());
		//使用指南跳转
		rootView.findViewById(R.id.iv_user_guide_picture).setOnClickListener(this);
		rootView.findViewById(R.id.iv_user_guide_video).setOnClickListener(this);

		tallText.setText(height.intValue()+"");
		personImage.setImageResource(contactPerson.getGender()?R.drawable.weight_test_pic_man:R.drawable.ic_weight_personal);
		
	}
	
	private void bindListeners() {
		personalTab.setOnClickListener(this);
		momBabyTab.setOnClickListener(this);
		resetLayout.setOnClickListener(this);
	}
	
	private void playConnectAnimation() {
		// 播放蓝牙连接动画
		ViewAnimator.playFrameAnimationOnce(searchDeviceImage, R.anim.ble_conn);
	}
	
	/**
	 * The state is checked only after onCreateView has run, because dispatching a state writes to
	 * views such as connHint.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkBluetoothState();
	}

	/**
	 * A state of 0 only triggers another sync. For -1, 4 and 5 it resyncs and clears
	 * connectFailureShown, so the next failure shows its dialog again. Any other state, such as 2,
	 * 3 or 6, is acted on at once through dispatchBluetoothState.
	 */
	private void checkBluetoothState() {
		measureActivity.syncBluetoothState();
		Log.w(getClass().getSimpleName(), "comeBackDealWith$bluetooth_state\u00a3\u00ba"
				+ measureActivity.bluetoothState + "|" + measureActivity.hashCode());
		if (measureActivity.bluetoothState == 0) {
			measureActivity.syncBluetoothState();
		} else if (measureActivity.bluetoothState != -1
				&& measureActivity.bluetoothState != 4
				&& measureActivity.bluetoothState != 5) {
			dispatchBluetoothState();
		} else {
			measureActivity.syncBluetoothState();
			connectFailureShown = false;
		}
	}

	/**
	 * Maps a Bluetooth state to a screen reaction: 2 starts measuring, 3 shows the connecting
	 * hint, 6 shows the not-supported dialog, and -1, 4 and 5 show failure messages; unknown
	 * states do nothing.
	 */
	private void dispatchBluetoothState() {
		switch (measureActivity.bluetoothState) {
		case -1:
			showPlaceOnBalance();
			break;
		case 2:
			startWeightMeasure();
			break;
		case 3:
			showBleConnecting();
			break;
		case 4:
			showConnectionError();
			break;
		case 5:
			showNoDevice();
			break;
		case 6:
			showDeviceNotSupported();
			break;
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	private void showBleConnecting(){
		connHint.setText(R.string.weight_conn_ble);
	}
	
	/**
	 * Counts calendar years only, current year minus birth year, so the month and day of the
	 * birthday are ignored.
	 */
	private int calculateAge(){
		int age = Calendar.getInstance().get(Calendar.YEAR) - DateUtils.parseDateToCalendar(contactPerson.getBirthday()).get(Calendar.YEAR);
		return age;
	}
	

	/**
	 * Locks the chosen mode and hides the connection area, then copies the contact's profile into
	 * BFData before navigating.
	 */
	private void startWeightMeasure(){
		disableUnchosenTab();
		searchDeviceImage.setImageResource(R.drawable.guideview_connection_01);
		connLayout.setVisibility(View.INVISIBLE);
		Boolean gender = contactPerson.getGender();
		// A null or false gender gives 0; only true gives 1.
		int sex = 0;
		if (gender!=null) {
			if (gender==true) {
				sex = 1;
			}
		}
		// The group value is always 1 here, whatever moduleType is.
		BFData.getInstance().setGroup(1);
		BFData.getInstance().setSex(sex);
		Float height = Float.valueOf(contactPerson.getHeight());
		int age =  calculateAge();
		BFData.getInstance().setHeight(height.intValue());
		BFData.getInstance().setAge(age);
		// The athlete type is shifted down by one, so a type of 1 is stored as 0 and a type of 2
		// as 1.
		BFData.getInstance().setPhysicalQuality(contactPerson.getAthleteType()-1);
		goToMeasure();
	}
	//跳转到测量
	private void goToMeasure() {
		// Mom-baby mode (2) goes to MeasureWaitFragment without arguments; any other mode passes
		// its value under the key "moudle" to the measure fragment.
		if(moduleType == 2){
			measureActivity.showFragment(new MeasureWaitFragment());
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("moudle", moduleType);
			measureActivity.showMeasureFragment(bundle);
		}
	}
	/**
	 * Unlike showConnectionError, this shows its dialog regardless of the current Bluetooth state,
	 * as long as no failure dialog has been requested yet.
	 */
	private void showPlaceOnBalance(){
		enableTabs();
		connHint.setText(R.string.weight_sticker_on_balance);
		if(!connectFailureShown){
			showFailureDialog(getString(R.string.bluetooth_connection_failure), getString(R.string.bluetooth_connection_mistakes));
		}
	}
	private void showConnectionError(){
		connHint.setText(R.string.weight_sticker_on_balance);
		enableTabs();
		// The dialog is skipped while the state is 0 or 3, so only a settled error state raises
		// it.
		if(measureActivity.bluetoothState!=0
				&& measureActivity.bluetoothState!=3
				&& !connectFailureShown){
			showFailureDialog(getString(R.string.bluetooth_connection_error), getString(R.string.bluetooth_disconnect));
		}
	}
	private void showNoDevice(){
		enableTabs();
		if(!connectFailureShown){
			showFailureDialog(getString(R.string.not_find_device), getString(R.string.bluetooth_no_fond_device));
		}
	}
	/**
	 * Shown on every call, ignoring connectFailureShown. The dialog has only a confirm button, and
	 * confirming closes the whole screen through handleBack.
	 */
	private void showDeviceNotSupported(){
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				failureDialog.dismiss();
				handleBack();
			}

			@Override
			public void onCancel() {
			}
		};

		if(failureDialog!=null){
			failureDialog.dismiss();
		}
		failureDialog = new ConfirmDialog(measureActivity,0,listener,
				getString(R.string.device_not_support),
				getString(R.string.device_not_support_details),
				getString(com.sellarel.subscribe.R.string.public_submit), null).create();
		failureDialog.show();
	}
	/**
	 * This only builds the dialog, and only when none exists.
	 * Reconnect resets the connection state and resyncs Bluetooth; exit finishes the activity.
	 */
	private void showConnectFailure(String title,String message){
		if(failureDialog==null){
			ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					dismissDeviceDialog();
					failureDialog.dismiss();
					// Reconnect clears both flags before resyncing, so a failure on the next
					// attempt can raise its dialog again.
					connectState = 0;
					connectFailureShown = false;
					onMeasureStop();
					dismissDeviceDialog();
					connLayout.setVisibility(View.VISIBLE);
					enableTabs();
					measureActivity.syncBluetoothState();
				}

				@Override
				public void onCancel() {
					failureDialog.dismiss();
					handleBack();
				}
			};
			failureDialog = new ConfirmDialog(measureActivity,1,listener,title, message, getString(R.string.reconnect), getString(R.string.action_exitmeasure)).create();
		}
	}

	/**
	 * The flag is set before the activity check, so a failure that arrives while the activity is
	 * inactive still suppresses later failure dialogs until the flag is reset. An existing dialog
	 * is dismissed and cleared, so showConnectFailure always builds a new one with this title and
	 * message.
	 */
	private void showFailureDialog(String title,String message) {
		connectFailureShown = true;
		if(measureActivity==null || !measureActivity.isActive){
			return;
		}
		if(failureDialog!=null){
			failureDialog.dismiss();
			failureDialog = null;
		}
		if(failureDialog==null){
			showConnectFailure(title, message);
		}
		failureDialog.show();
	}
	/**
	 * 
	 * 呈现设备列表
	 */
	private void showDeviceList() {
		// Drops any existing picker and builds a new empty one; refreshDeviceList then fills it
		// from the activity's current device names.
		Log.v(className, "showDeviceList");
		dismissDeviceDialog();
		deviceNames = measureActivity.getDeviceNames();
		if (deviceDialog == null) {
			deviceDialog = createDeviceDialog(null);
		}
		if (deviceDialog != null) {
			refreshDeviceList();
		}
	}
	/**
	 * 创建设备选择弹窗
	 * 
	 * @param deviceNames 初始设备名称，可为null
	 */
	public Dialog createDeviceDialog(String[] deviceNames) {
		inflater = (LayoutInflater) measureActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceListView = inflater.inflate(R.layout.dialog_list, null);
		deviceList = (ListView) deviceListView.findViewById(R.id.device_list);

		deviceAdapter = new ShowDeviceAdapter(measureActivity);
		deviceAdapter.setDeviceName("mCloud-W");

		List<String> devices = null;
		if (deviceNames!= null&&deviceNames.length!= 0) {
			devices = Arrays.asList(deviceNames);
			int len = devices == null ? 0 : devices.size();
			for (int i = 0; i < len; ++i) {
				if (!TextUtils.isEmpty(devices.get(i))&& !TextUtils.equals(":", devices.get(i).trim())) {
					deviceAdapter.devices.add(devices.get(i));
				}
			}
		}

		deviceList.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();
		AlertDialog dialog = new AlertDialog.Builder(measureActivity)
				.setTitle(R.string.use_device_select).setView(deviceListView)
				.create();
		deviceAdapter.setDialog(dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				measureActivity.finish();
			}
		});
		return dialog;
	}
	/**
	 * 刷新Dialog
	 */
	private void refreshDeviceList() {
		/*
		 * 当Dialog创建成功后，刷新设备列表
		 */
		this.deviceNames = measureActivity.getDeviceNames();
		// Reuses the adapter and clears its list; without an adapter or dialog, the dialog is created first.
		if (deviceAdapter != null && deviceDialog != null) {
			deviceAdapter.devices.clear();
		} else {
			this.deviceDialog = createDeviceDialog(null);
		}
		// A null name array counts as zero names, so the list ends up empty and the dialog is not
		// shown.
		int len = deviceNames == null ? 0 : deviceNames.length;
		for (int i = 0; i < len; i++) {
			if (!TextUtils.isEmpty(deviceNames[i]) && !TextUtils.equals(":",deviceNames[i].trim())) {
				deviceAdapter.devices.add(deviceNames[i]);
			}
		}
		deviceAdapter.notifyDataSetChanged();
		deviceList.invalidate();
		// The dialog is shown only once at least one usable name has passed the filter.
		if (deviceAdapter != null) {
			if (deviceAdapter.devices != null) {
				if (!deviceAdapter.devices.isEmpty()) {
					if (!isDetached()
							|| (isDetached() && !deviceDialog.isShowing())) {
						deviceDialog.show();
					}
				}
			}
		}
	}
	/**
	 * 关闭设备选择弹窗
	 */
	private void dismissDeviceDialog() {
		// dismiss can throw if the dialog's window is already gone; the exception is logged, and
		// the field is then left as it was.
		try {
			if (deviceDialog != null) {
				deviceDialog.dismiss();
				deviceDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Back in the action bar closes the activity rather than popping a fragment.
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			Bundle bundle = new Bundle();
			bundle.putString("conn", "conn");
			// Before the input screen opens, the proxy extra is set to false and the bundle
			// carries the "conn" marker.
			measureActivity.getMeasureProxy().putExtra("key_measure_entry_to_result_detail", false);
			measureActivity.showInputFragment(bundle);
			break;
		case R.id.iv_user_guide_picture:
			//跳转图文使用指南
			measureActivity.getMeasureProxy().openPictureGuide(getActivity());
			break;
		case R.id.iv_user_guide_video:
			//跳转视频使用指南
			measureActivity.getMeasureProxy().openVideoGuide(getActivity());
			break;
		case R.id.tv_personal:
			selectPersonalModule();
			break;
		case R.id.tv_mom_baby:
			selectMomBabyModule();
			break;
		case R.id.ll_reset:
			// The reset area opens WeightInfoFragment with one argument whose key and value are
			// both this class's name.
			Bundle bundle1 = new Bundle();
			bundle1.putString(WeightConnectFragment.class.getName(), WeightConnectFragment.class.getName());
			MeasureBaseFragment mFragment = new WeightInfoFragment();
			mFragment.setArguments(bundle1);
			measureActivity.showFragment(mFragment);
			break;
		default:
			break;
		}
	}


	/**
	 * Mode 1 is what goToMeasure later passes to the measure fragment; the tab colours mark the
	 * choice, and the portrait follows the contact's gender.
	 */
	private void selectPersonalModule(){
		moduleType = 1;
		moduleLayout.setBackgroundResource(R.drawable.ic_weight_moudle_personal);
		personalTab.setTextColor(Color.WHITE);
		momBabyTab.setTextColor(Color.parseColor("#767676"));
		personImage.setImageResource(contactPerson.getGender()?R.drawable.weight_test_pic_man:R.drawable.ic_weight_personal);

		connHint.setText(R.string.weight_sticker_on_balance);
	}
	/**
	 * Mode 2 routes goToMeasure to MeasureWaitFragment and uses the mom image regardless of
	 * gender.
	 */
	private void selectMomBabyModule(){
		moduleType = 2;
		moduleLayout.setBackgroundResource(R.drawable.ic_weight_moudle_mombaby);
		momBabyTab.setTextColor(Color.WHITE);
		personalTab.setTextColor(Color.parseColor("#767676"));
		personImage.setImageResource(R.drawable.ic_weight_mom);

		connHint.setText("\u00c7\u00eb\u00c2\u00e8\u00c2\u00e8\u00d5\u00be\u00c9\u00cf\u00cc\u00e5\u00d6\u00ac\u00b3\u00d3");
	}



	/**
	 * 处理设备列表及连接流程的消息
	 */
	@Override
	public void handleDeviceMessage(Message msg) {
		System.out.println("<<>># what = "+msg.what+",arg1 = "+msg.arg1
				+",arg2 = "+msg.arg2+",obj = "+msg.obj);
		// 256, 257 and 258 drive the device picker; 512 carries a connection result in arg1; 513
		// carries a found device in obj.
		switch (msg.what) {
		case 256:
			showDeviceList();
			break;
		case 257:
			refreshDeviceList();
			break;
		case 258:
			dismissDeviceDialog();
			break;
		case 512:
			// Every failure result (1006, 1007, 1013, 1014) shows the connection area again before
			// its message; 1002 only shows it, and 1012 starts measuring.
			switch (msg.arg1) {
			case 1002:
				connLayout.setVisibility(View.VISIBLE);
				break;
			case 1006:
				connLayout.setVisibility(View.VISIBLE);
				showNoDevice();
				break;
			case 1007:
			case 1014:
				connLayout.setVisibility(View.VISIBLE);
				showConnectionError();
				break;
			case 1012:
				startWeightMeasure();
				break;
			case 1013:
				connLayout.setVisibility(View.VISIBLE);
				showPlaceOnBalance();
				break;
			default:
				break;
			}
			break;
		case 513:
			playConnectAnimation();
			// obj is split at the first "|", e.g. "U|M" gives the UUID "U" and the MAC "M". The
			// UUID and the activity's device tag choose the child device type used to connect.
			// Without a "|" no connection starts, but the connecting hint is still shown.
			String uuidMac = (String)msg.obj;
			if (uuidMac!=null && uuidMac.contains("|")) {
				String uuidString = uuidMac.substring(0,uuidMac.indexOf("|"));
				String macString = uuidMac.substring(uuidMac.indexOf("|")+1);
				int deviceTag = measureActivity.getDevice().getDeviceTagIntValue();
				int childDeviceTag = BFactory.getChildType(BFactory.getDeviceEnum(deviceTag), uuidString);
				measureActivity.connectDevice(macString, childDeviceTag);
			}
			showBleConnecting();
			break;
		default:
			break;
		}
	}
	@Override
	public void handleBack() {
		measureActivity.finish();
	}
}

package com.sellarel.cloud.measure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.measure.electrocardiogram.BaseEcgFragment;
import com.sellarel.cloud.measure.electrocardiogram1Channel.EcgMeasureBaseFragment;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.RuleDataController;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The measuring host. It is started with a module's MeasureProxy, which supplies the steps of the
 * flow (connect, measure, input, result). It keeps the device state, talks to MMeasureService
 * through MeasureServiceManager, and turns the service's replies into the messages the steps read
 * in handleDeviceMessage:
 * <ul>
 * <li>256/257/258: the device picker opens, refreshes, closes (names in getDeviceNames)</li>
 * <li>512, arg1 = link event: 1002 searching, 1006 not found, 1007/1014 disconnected, 1012
 * connected, 1013 failed, 1008 unsupported</li>
 * <li>513: connecting</li>
 * <li>514, arg1 = command, arg2 = status, obj = the reply's detail (a String)</li>
 * </ul>
 */
public class MeasureActivity extends BasePermissionActivity implements MeasureServiceManager.MessageListener {

	public static final String KEY_MEASURE_PROXY = "key_measure_proxy";

	public static final String KEY_DEVICE_ADDRESS = "key_device_address";

	/**
	 * Link state of a Bluetooth device: 0 idle, 2 connected, 3 connecting, -1 failed, 4
	 * disconnected, 5 not found, 6 unsupported.
	 */
	public int bluetoothState = 0;

	/** Headset jack: 1 inserted, 2 removed, 3 connecting, 4 connected. */
	public int audioState = 0;

	/** Same codes as audioState, for meters on the jack. */
	public int deviceState = 0;

	/** The Doppler on the jack: 4 plugged in, 2 pulled out, 0 not known yet. */
	public int dopplerState = 0;


	/** Where a step that imports stored readings stands (the basal thermometer's list). */
	private int state;

	/** What a measuring step does when the user confirms leaving it. */
	public interface MeasureStopListener {
		void onStop();
	}

	/** The dialog a measuring step shows over the flow; dismissed when the result is taken. */
	public Dialog measureDialog;

	private MeasureProxy<?> measureProxy;

	private CloudDevice device;

	private String deviceAddress;

	private MeasureBaseFragment currentFragment;

	private final List<String> deviceNames = new ArrayList<String>();

	private ProgressDialog progressDialog;

	/**
	 * Keeps audioState (and deviceState) with the headset jack: 1 inserted, 2 removed. A meter on
	 * the jack is opened when it is plugged in and closed when it is pulled out.
	 */
	private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean plugged = intent.getIntExtra("state", 0) == 1;
			audioState = plugged ? 1 : 2;
			deviceState = audioState;
			dopplerState = plugged ? 4 : 2;
			if (isOnHeadsetJack()) {
				if (plugged) {
					connectDevice();
				} else {
					disconnect();
				}
				dispatch(512, 0, 0, null);
			}
		}
	};

	/** A meter on the headset jack (its link states go to audioState: 3 connecting, 4 connected). */
	private boolean isOnHeadsetJack() {
		return device != null && "audio_device".equals(device.getDeviceCommWay());
	}

	public static void start(Context context, MeasureProxy<?> proxy) {
		start(context, proxy, null);
	}

	/**
	 * Opens the flow of the proxy; a known device address skips the search.
	 */
	public static void start(Context context, MeasureProxy<?> proxy, String address) {
		context.startActivity(createIntent(context, proxy, address, 0));
	}

	public static void launch(Context context, MeasureProxy<?> proxy) {
		start(context, proxy, null);
	}

	/**
	 * Opens the flow of the proxy as launch does. The three flags the callers pass (the first is
	 * !allowManualInput on the home record page) are read by nothing in the flow yet.
	 */
	public static void launchWithFlags(Context context, MeasureProxy<?> proxy, boolean flag1, boolean flag2, boolean flag3) {
		start(context, proxy, null);
	}

	public static Intent createIntent(Context context, MeasureProxy<?> proxy, String address, int flags) {
		Intent intent = new Intent(context, MeasureActivity.class);
		intent.putExtra(KEY_MEASURE_PROXY, proxy);
		if (address != null) {
			intent.putExtra(KEY_DEVICE_ADDRESS, address);
		}
		if (!(context instanceof android.app.Activity)) {
			flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		}
		intent.addFlags(flags);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure);
		measureProxy = (MeasureProxy<?>) getIntent().getSerializableExtra(KEY_MEASURE_PROXY);
		deviceAddress = getIntent().getStringExtra(KEY_DEVICE_ADDRESS);
		if (measureProxy == null) {
			finish();
			return;
		}
		device = measureProxy.getCloudDevice();
		// the result steps judge readings by the rule library: fetch the current one
		RuleDataController.getInstance().syncRules();
		MeasureServiceManager.getInstance().addListener(this);
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		if (savedInstanceState == null) {
			if (measureProxy.isMeasure()) {
				showFragment(measureProxy.getFragment(null));
				if (TextUtils.equals(device.getDeviceCommWay(), "bluetooth_device")) {
					connectDevice();
				}
			} else {
				showInputFragment(null);
			}
		} else {
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.measure_container);
			currentFragment = shown instanceof MeasureBaseFragment ? (MeasureBaseFragment) shown : null;
			if (measureProxy.isMeasure() && TextUtils.equals(device.getDeviceCommWay(), "bluetooth_device")) {
				connectDevice();
			}
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		if (measureProxy != null) {
			unregisterReceiver(headsetReceiver);
		}
		MeasureServiceManager.getInstance().removeListener(this);
		disconnect();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	public MeasureProxy<?> getMeasureProxy() {
		return measureProxy;
	}

	/** The flow's options, under the name the result steps use. */
	public MeasureProxy<?> getMeasureOptions() {
		return measureProxy;
	}

	public CloudDevice getDevice() {
		return device;
	}

	/** The person measured: the proxy's contact, else the account holder. */
	public ContactPerson getContactPerson() {
		ContactPerson contact = measureProxy == null ? null : measureProxy.getContact();
		if (contact == null) {
			contact = ContactPersonController.createSelfContact();
			if (measureProxy != null) {
				measureProxy.setContact(contact);
			}
		}
		return contact;
	}

	public Account getMeasureAccount() {
		return AccountProxy.getInstance().getCurrentAccount();
	}

	/** Whether the account asked for the measuring guide (its flag bit 0). */
	public boolean isGuideEnabled() {
		Account account = getMeasureAccount();
		return account != null && account.getFlag() != null
				&& com.sellarel.cloud.base.other.FlagHelper.getSetValueInFlag(account.getFlag(), 0);
	}

	/** Names of the devices the last search found ("name|address"). */
	public String[] getDeviceNames() {
		return deviceNames.toArray(new String[0]);
	}

	public ImageView getAnimationView() {
		return (ImageView) findViewById(R.id.measure_animation);
	}

	/** A headset-jack meter is plugged in. */
	public boolean isHeadsetInserted() {
		return audioState == 1;
	}

	/** Hides the soft keyboard (the input steps call it). */
	@Override
	public void keyBoardCancel() {
		super.keyBoardCancel();
	}

	/** A progress dialog over the step, until the next step or the end of the flow. */
	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Lets the user pick who is measured: the account holder or one of the account's contacts.
	 * The flow starts again for the person picked.
	 */
	public void switchUser() {
		final List<ContactPerson> persons = new ArrayList<ContactPerson>();
		persons.add(ContactPersonController.createSelfContact());
		Account account = getMeasureAccount();
		if (account != null) {
			try {
				Dao<ContactPerson, Integer> dao = DatabaseHelper.getInstance().getDao(ContactPerson.class);
				persons.addAll(dao.queryForEq("master_account_id", account.getId()));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		String[] names = new String[persons.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = persons.get(i).getDisplayName();
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				measureProxy.selectContact(persons.get(which));
				showFragment(measureProxy.getFragment(null));
			}
		}).show();
	}

	/**
	 * Asks whether to leave the running measurement; on yes the step's listener ends it and the
	 * flow closes.
	 */
	public void confirmExit(final MeasureStopListener listener) {
		new AlertDialog.Builder(this).setMessage(R.string.measure_exit_confirm)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onStop();
						finishMeasure();
					}
				}).show();
	}

	/** A result is being saved: the progress shows until the next step or the end of the flow. */
	public void markSaving() {
		showProgress();
	}

	/** A record entered by hand was saved: the lists that show records load again. */
	public void afterRecordSubmit() {
		PropertyCenter.getInstance().firePropertyChange("property_refresh_history_data", null, null);
	}

	/** The connect step is in front: it asks where the link stands. */
	public void onConnectPageStarted() {
		syncBluetoothState();
	}

	/** The weight scale's measuring mode, kept with the flow: none yet (0), the person (1), mother and baby (2). */
	public void initModule() {
		measureProxy.putExtra("key_weight_module", 0);
	}

	public void loadPrimaryModule() {
		measureProxy.putExtra("key_weight_module", 1);
	}

	public void loadSecondaryModule() {
		measureProxy.putExtra("key_weight_module", 2);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isMeasureEnabled() {
		return measureProxy != null && measureProxy.isMeasure();
	}

	// ---- steps ----

	/** Replaces the current step. */
	public void showFragment(Fragment fragment) {
		if (fragment == null || isFinishing()) {
			return;
		}
		dismissProgress();
		currentFragment = fragment instanceof MeasureBaseFragment ? (MeasureBaseFragment) fragment : null;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.measure_container, fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Shows a child step over its parent step (e.g. the live ECG's event list); back returns to the
	 * parent.
	 */
	public void switchFragment(Fragment parent, Fragment child) {
		if (child == null || isFinishing()) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (parent != null) {
			ft.hide(parent);
		}
		ft.add(R.id.measure_container, child);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		currentFragment = child instanceof MeasureBaseFragment ? (MeasureBaseFragment) child : null;
	}

	/** Back to the connect step. */
	public void startConnect(Bundle args) {
		showFragment(measureProxy.createConnectFragment(args));
	}

	public void showMeasureFragment(Bundle args) {
		showFragment(measureProxy.createMeasureFragment(args));
	}

	public void showInputFragment(Bundle args) {
		measureProxy.putExtra("key_measuretype", "input");
		showFragment(measureProxy.createInputFragment(args));
	}

	/** The result step, with the values the measure or input step took. */
	public void showResult(Bundle result) {
		Bundle args = result == null ? new Bundle() : result;
		if (!args.containsKey("measureTime")) {
			args.putLong("measureTime", System.currentTimeMillis());
		}
		showFragment(measureProxy.createResultFragment(args));
	}

	/** Measure again: the measure step when a device is connected, else the flow's first step. */
	public void restartMeasure(Bundle args) {
		if (bluetoothState == 2) {
			showMeasureFragment(args);
		} else {
			restart(args);
		}
	}

	/** The same step again: measure again, as restartMeasure does. */
	public void repeat(Bundle args) {
		restartMeasure(args);
	}

	/** The flow again from its first step (the input step when the values were typed in). */
	public void restart(Bundle args) {
		showFragment(measureProxy.getFragment(args));
	}

	public void goBack() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
			Fragment shown = getSupportFragmentManager().findFragmentById(R.id.measure_container);
			currentFragment = shown instanceof MeasureBaseFragment ? (MeasureBaseFragment) shown : null;
		} else {
			finishMeasure();
		}
	}

	public void handleBack() {
		if (currentFragment != null) {
			currentFragment.handleBack();
		} else {
			finishMeasure();
		}
	}

	/** Ends the flow: stops the device and closes the screen. */
	public void finishMeasure() {
		stopMeasure();
		finish();
	}

	// ---- device ----

	/** Opens the device: the known address, else a search by the device's name tag (an open one stays). */
	public void connectDevice() {
		if (bluetoothState == 2) {
			return;
		}
		bluetoothState = 3;
		String filter = TextUtils.isEmpty(deviceAddress) ? device.getDeviceTag() : deviceAddress;
		MeasureServiceManager.getInstance().sendWithTag(device, filter);
	}

	/** Opens the device at this address. */
	public void connectDevice(String address) {
		deviceAddress = address;
		connectDevice();
	}

	/** Opens the device at this address as the given child device (BFactory.getChildType). */
	public void connectDevice(String address, int childDevice) {
		deviceAddress = address;
		bluetoothState = 3;
		MeasureServiceManager.getInstance().sendCommandWithValue(device, address, childDevice);
	}

	public void startMeasure() {
		MeasureServiceManager.getInstance().sendStartCommand(device);
	}

	/** Meters on the headset jack take command 2 as "measure"; their link closes on disconnect. */
	public void stopMeasure() {
		if (device != null && bluetoothState == 2 && !isOnHeadsetJack()) {
			MeasureServiceManager.getInstance().sendStopCommand(device);
		}
	}

	public void disconnect() {
		if (device != null && bluetoothState != 0) {
			MeasureServiceManager.getInstance().sendPowerOffCommand(device);
		}
		bluetoothState = 0;
	}

	/** The Doppler: starts taking the heart rate (its worker's command 2). */
	public void initMeasure() {
		MeasureServiceManager.getInstance().sendMessage(device, 2, 2, null);
	}

	/** The Doppler: starts writing the sound to a wav file (command 6). */
	public void startRecord() {
		MeasureServiceManager.getInstance().sendMessage(device, 2, 6, null);
	}

	/** The Doppler: stops taking the rate and the recording (command 3). */
	public void stopRecord() {
		MeasureServiceManager.getInstance().sendMessage(device, 2, 3, null);
	}

	public void onDeviceConnected() {
		bluetoothState = 2;
	}

	public void onDeviceDisconnected() {
		bluetoothState = 4;
	}

	/** Asks the service for the link state; the answer comes back as a 512 message. */
	public void syncBluetoothState() {
		MeasureServiceManager.getInstance().sendMessage(device, 4, 0, null);
	}

	public void onMeasureStart() {
		startMeasure();
	}

	public void onMeasureStop() {
		stopMeasure();
	}

	// ---- service replies ----

	/**
	 * Replies of the service for other devices are left alone: arg1 carries the device number
	 * (the child's for 1012) in its low bits.
	 */
	@Override
	public void onMessage(Message msg) {
		int type = msg.arg1 & 0xffff;
		int parent = device == null ? -1 : device.getParentTypeIntValue();
		if (type != parent && BFactory.getParentType(type) != parent) {
			return;
		}
		switch (msg.what) {
			case 100:
				onLinkEvent(msg.arg2, msg.obj);
				break;
			case 200:
			case 300: {
				if (currentFragment instanceof BaseEcgFragment || currentFragment instanceof EcgMeasureBaseFragment) {
					break; // the ECG steps take the recorder's replies from EcgMeasureController / EcgMonitor
				}
				Map<?, ?> map = msg.obj instanceof Map ? (Map<?, ?>) msg.obj : new HashMap<String, Object>();
				Object status = map.get("status");
				Object detail = map.get("detail");
				if (msg.arg2 == 2 && type == BFactory.getDeviceNum(DeviceType.FETAL_HEART) && detail instanceof String) {
					detail = ((String) detail).split(";")[0]; // the Doppler's "rate;quality": its step reads the rate
				}
				dispatch(msg.what == 200 ? 514 : 515, msg.arg2,
						status instanceof Integer ? (Integer) status : 0, detail);
				break;
			}
			default:
				break;
		}
	}

	private void onLinkEvent(int event, Object obj) {
		if (isOnHeadsetJack()) {
			audioState = event == 1011 ? 3 : event == 1012 ? 4 : event == 1013 ? -1
					: event == 1007 || event == 1014 ? 2 : audioState;
			deviceState = audioState;
		}
		switch (event) {
			case 1002:
				// the search starts: the list begins with the default entry (the known address, else
				// the device's name tag), which the list shows as not found yet
				deviceNames.clear();
				deviceNames.add(TextUtils.isEmpty(deviceAddress) ? device.getDeviceTag() : deviceAddress);
				dispatch(256, 0, 0, null);
				break;
			case 1003:
				if (obj instanceof Map) {
					deviceNames.add(String.valueOf(((Map<?, ?>) obj).get("detail")));
					dispatch(257, 0, 0, null);
				}
				return;
			case 1011:
				bluetoothState = 3;
				dispatch(513, 0, 0, obj);
				return;
			case 1012:
				bluetoothState = 2;
				if (obj instanceof String && !TextUtils.isEmpty((String) obj)) {
					deviceAddress = (String) obj;
				}
				dispatch(258, 0, 0, null);
				break;
			case 1006:
				bluetoothState = 5;
				break;
			case 1008:
				bluetoothState = 6;
				break;
			case 1013:
				bluetoothState = -1;
				break;
			case 1007:
			case 1014:
				bluetoothState = 4;
				event = 1014;
				break;
			default:
				break;
		}
		dispatch(512, event, 0, obj);
	}

	private void dispatch(int what, int arg1, int arg2, Object obj) {
		if (currentFragment == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		currentFragment.handleDeviceMessage(msg);
	}
}

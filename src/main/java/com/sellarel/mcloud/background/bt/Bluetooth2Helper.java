/*
 * Runs classic Bluetooth discovery and RFCOMM connections for one device type at a time, and
 * reports each step to the caller's Handler. init must register the broadcast receiver first, or
 * search and research return -1. search then schedules a delayed discovery start and a later
 * timeout cancel on the internal handler. The receiver filters found devices by name, reports each
 * match and the end of discovery, and handles bonding and disconnects. open resolves the address,
 * may bond while the calling thread waits on the device object, builds a socket from
 * BluetoothConfig flags and connects; the socket streams are then available until close. Every
 * report packs mDeviceType into the upper 16 bits of arg1 and the parent type into the lower bits.
 */
package com.sellarel.mcloud.background.bt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.test.Performance;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The annotation silences the lint warning for the anonymous inner Handler mHandler, which holds a
 * reference to this instance.
 */
@SuppressLint("HandlerLeak")
public class Bluetooth2Helper implements IChannel, IDiscovery
{
	private static final String TAG = "BT2_Discovery";
	/**
	 * These two codes travel only through mHandler; the caller's handler receives a different set
	 * of codes.
	 */
	private static final int ACTION_SEARCH = 0x2000;
	private static final int ACTION_CANCEL_SEARCH = 0x2001;
	/**
	 * This is null on hardware without Bluetooth; init reports that case as -2.
	 */
	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Every access inside this class locks on the list itself, and the receiver and the connecting
	 * thread share it.
	 */
	private List<BluetoothDevice> mBlueToothDevices = new ArrayList<>();
	private BluetoothReceiver mBlueToothReceiver;

	private boolean mBondRequested = false;
	/**
	 * Static, so instances share it; it is stamped at discovery end, on an ACL disconnect request
	 * and in closeBt2Device, and search only logs the gap from it.
	 */
	private static long mLastSocketCloseTS;
	private static final int BT_CLOSE_PERIOD = 1000 * 6;
	/**
	 * createSocket creates it and closeSocket closes it and sets it back to null.
	 */
	private BluetoothSocket socket;
	private Context mContext;
	private BluetoothDevice serverDevice;
	private String mNameTag;
	private String mAddress = null;
	/**
	 * close() sets this; connect clears it on entry and, if it is set again by the time connect
	 * returns, closes a second time.
	 */
	private boolean exit = false;
	/**
	 * True from searchEx until discovery finishes or cancel runs, so the receiver ignores
	 * discovery events it did not start.
	 */
	private boolean mValidSearch = false;

	/**
	 * failed to connect the device
	 * */
	private boolean mConnectFailed = false;
	/**
	 * Counts discoveries in a row that end with no match; any match resets it. Three empty ends in
	 * a row (1, 2, 3 > 2) disable the adapter and reset it to 0.
	 */
	private int mSearchFailedTimes = 0;
	/**
	 * Address of the last connect that threw; isProbable rejects it until a later connect
	 * succeeds.
	 */
	private String mConnectFailedAddr = null;

	private int mDeviceType;
	/**
	 * 0 once a search is scheduled, 1 after DISCOVERY_STARTED, 2 after DISCOVERY_FINISHED; cancel
	 * and the timeout message branch on it.
	 */
	private int mStatus;
	private Handler mResultNotifier;
	/**
	 * Set when the scheduled search fires with the adapter off; the receiver runs searchEx on
	 * STATE_ON and clears it.
	 */
	private boolean mPenddingSearch = false;

	/**
	 * Looked up once when the class loads; if the lookup fails it stays null and
	 * createRfcommSocket throws NoSuchMethodException.
	 */
	private static final Method _createInsecureRfcommSocket = getMethod(BluetoothDevice.class, "createInsecureRfcommSocket", new Class[] { int.class });

	/**
	 * h receives every progress report; init must be called before search or research.
	 */
	public Bluetooth2Helper(Handler h)
	{
		this.mResultNotifier = h;
		mSearchFailedTimes = 0;
	}

	/**
	 * 用到了searchEx
	 */
	private Handler mHandler = new Handler()
	{
		// The handler is built without a Looper, so it runs on the thread that created this
		// instance.
		@Override
		public void handleMessage(Message msg)
		{
			Log.v(TAG, "handleMessage +" + msg.what);
			switch (msg.what)
			{
			case ACTION_SEARCH:
			{
				if (!mBluetoothAdapter.isEnabled())
				{
					// While the adapter is off, startDiscovery in searchEx does not start a scan,
					// so this flag lets the receiver repeat it on STATE_ON.
					mPenddingSearch = true;
				}
				searchEx();
			}
				break;
			case ACTION_CANCEL_SEARCH:
			{
				cancelEx();
				// discovery never started
				if (mStatus == 0)
				{
					Log.v(TAG, "...end ACTION_CANCEL_SEARCH device type=" + mDeviceType);
					Message notify = mResultNotifier.obtainMessage();
					notify.what = 12289; // ACTION_CANCEL_SEARCH
					// Example: mDeviceType 3 with parent type 1 gives 3 << 16 | 1 = 196609.
					notify.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
					mResultNotifier.sendMessage(notify);
				}
			}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Returns -1 for a null context, -2 with no adapter (the receiver is already registered by
	 * then), and 0 otherwise. A second init does not register a second receiver.
	 */
	@Override
	public int init(Context context)
	{
		Log.v(TAG, "init +");
		if (null == context)
		{
			return -1;
		}
		this.mContext = context;

		if (mBlueToothReceiver == null)
		{
			Log.v(TAG, "registerReceiver +");
			mBlueToothReceiver = new BluetoothReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			context.registerReceiver(mBlueToothReceiver, filter);
			Log.v(TAG, "registerReceiver -");
		}

		if (mBluetoothAdapter == null)
		{
			return -2;
		}

		BluetoothConfig.initRules(null);
		Log.v(TAG, "init -");
		return 0;
	}

	/**
	 * Types without a case keep the previous mNameTag; mDeviceType is always refreshed.
	 */
	private void initDev(DeviceType type)
	{
		switch (type)
		{
		case BLOOD_PRESSURE:
			mNameTag = "mCloud-P";
			break;
		case BLOOD_OXYGEN:
			mNameTag = "mCloud-O";
			break;
		case HOLTER:
		case HOLTER2:
			mNameTag = "BIOCARE";
			break;
		case BT_FETAL_HEART:
			mNameTag = "MZ_FH";
			break;
		case BLE_FETAL_MONITOR:
			mNameTag = "eFM";
			break;
		case ID_CARD:
		{
			mNameTag = "CVR-100B";
		}
			break;
		case WELFARE_CARD:
		{
			mNameTag = "Sellarel";
		}
			break;
		case WELFARE_CARD2:
		{
			mNameTag = "Sellarel";
		}
			break;
		case SEARCH:
		{
			mNameTag = "";
		}
			break;
		default:
			break;
		}
		mDeviceType = BFactory.getDeviceNum(type);
	}

	/**
	 * Returns -1 before init. Earlier timers are removed, so a repeated call restarts both.
	 * Example: a config delay of 3000 is raised to 5000, so discovery starts at 5 s and the
	 * timeout cancel fires at 17 s.
	 */
	@Override
	public int search(DeviceType type, String srcDevName)
	{
		Log.v(TAG, "mDeviceType = " + mDeviceType);

		if (mBlueToothReceiver == null)
		{
			return -1;
		}

		initDev(type);
		BFactory.setLastSearchType(false);

		mHandler.removeMessages(ACTION_SEARCH);
		mHandler.removeMessages(ACTION_CANCEL_SEARCH);
		long gap = System.currentTimeMillis() - mLastSocketCloseTS;
		long wait = BluetoothConfig.getConnectDelay();
		if (wait < 5 * 1000)
		{
			wait = 5 * 1000;
		}
		Log.v(TAG, "last ts= " + mLastSocketCloseTS + "gap =" + gap + "wait =" + wait);
		Log.v(TAG, "connect model =" + Build.MODEL);

		// For every tag except ID_CARD's, a failed last connect under the restart rule disables
		// the adapter and sleeps for one second. The isEnabled check below then turns the adapter
		// back on.
		if (!"CVR-100B".equals(mNameTag))
		{
			if (mConnectFailed && BluetoothConfig.needRestartBluetooth())
			{
				mBluetoothAdapter.disable();
				mConnectFailed = false;
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (!mBluetoothAdapter.isEnabled())
		{
			Log.v(TAG, "connect restart bluetooth");
			// FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity.
			if (BluetoothConfig.useActivity())
			{
				Intent in = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(in);
			}
			else
			{
				mBluetoothAdapter.enable();
			}
		}

		Message msgSearch = mHandler.obtainMessage();
		msgSearch.what = ACTION_SEARCH;
		mHandler.sendMessageDelayed(msgSearch, wait);
		if (mNameTag != null && mNameTag.equals("CVR-100B"))
		{
		}
		Message msgCancelSearch = mHandler.obtainMessage();
		msgCancelSearch.what = ACTION_CANCEL_SEARCH;
		mHandler.sendMessageDelayed(msgCancelSearch, wait + 1000 * 12);

		// Set after scheduling, so the timeout sees "not started" until DISCOVERY_STARTED arrives.
		mStatus = 0;
		return 0;
	}

	/**
	 * Like search, but it reports 1002 at once, skips the adapter restart, and uses fixed delays:
	 * start at 2 s, timeout at 4 s.
	 */
	@Override
	public int research(DeviceType type, String srcDevName)
	{
		if (mBlueToothReceiver == null)
		{
			return -1;
		}

		Log.v(TAG, "mDeviceType = " + mDeviceType);
		initDev(type);

		report(1002, 1, null);

		BFactory.setLastSearchType(false);

		mHandler.removeMessages(ACTION_SEARCH);
		mHandler.removeMessages(ACTION_CANCEL_SEARCH);

		Message msgSearch = mHandler.obtainMessage();
		msgSearch.what = ACTION_SEARCH;
		mHandler.sendMessageDelayed(msgSearch, 2000);
		Message msgCancelSearch = mHandler.obtainMessage();
		msgCancelSearch.what = ACTION_CANCEL_SEARCH;
		mHandler.sendMessageDelayed(msgCancelSearch, 2000 * 2);

		mStatus = 0;
		return 0;
	}

	/**
	 * 同步代码。
	 */
	private void searchEx()
	{
		// mValidSearch is set before the receiver can see DISCOVERY_STARTED. The list is cleared
		// after discovery starts, so devices from an earlier search are no longer treated as
		// duplicates by hasDevice.
		Log.v(TAG, "search +" + mDeviceType);

		if (mBluetoothAdapter.isDiscovering())
		{
			Log.v(TAG, "cancelDiscovery  called");
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();
		mValidSearch = true;
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		synchronized (mBlueToothDevices)
		{
			mBlueToothDevices.clear();
		}
		Log.v(TAG, "search -" + mDeviceType);
	}

	/**
	 * If discovery has started (status 1) it is stopped; otherwise the pending timers are dropped.
	 * Either way the close time is stamped and later receiver events are ignored.
	 */
	@Override
	public int cancel()
	{
		Log.v(TAG, "cancel +");

		if (getStatus() == 1)
		{
			cancelEx();
		}
		else
		{
			mHandler.removeMessages(ACTION_SEARCH);
			mHandler.removeMessages(ACTION_CANCEL_SEARCH);
		}
		closeBt2Device();
		mValidSearch = false;
		Log.v(TAG, "cancel -");

		return 0;
	}

	/**
	 * Stops discovery only if it is running; always returns 0.
	 */
	private int cancelEx()
	{
		Log.v(TAG, "cancel search +");

		if (mBluetoothAdapter.isDiscovering())
		{
			mBluetoothAdapter.cancelDiscovery();

			Log.v(TAG, "cancel search");
		}

		Log.v(TAG, "cancel search -");

		return 0;
	}

	/**
	 * Pass the context given to init. After this, search and research return -1.
	 */
	@Override
	public int uninit(Context context)
	{
		Log.v(TAG, "unint +" + mDeviceType);
		if (mBlueToothReceiver != null)
		{
			context.unregisterReceiver(mBlueToothReceiver);
			mBlueToothReceiver = null;
		}
		Log.v(TAG, "unint -" + mDeviceType);
		return 0;
	}

	/**
	 * 广播监听蓝牙设备
	 * 
	 * @see android.content.BroadcastReceiver
	 * */
	class BluetoothReceiver extends BroadcastReceiver
	{
		/**
		 * Most branches return early for events outside the current search or device; only those
		 * that fall through reach the final setDisconnected call.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.v(TAG, "bluetooth action =" + action);

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				// STATE_ON runs a search that was waiting for the adapter; STATE_OFF is reported
				// as 1007.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				if (state == BluetoothAdapter.STATE_ON)
				{
					if (mPenddingSearch)
					{
						searchEx();
						mPenddingSearch = false;
					}
				}
				else if (state == BluetoothAdapter.STATE_OFF)
				{
					report(1007, 1, null);
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))// 开始查找
			{
				Log.v(TAG, "begin search...");
				if (mValidSearch == false)
				{
					return;
				}

				synchronized (mBlueToothDevices)
				{
					mStatus = 1;
				}
				Message notifyMsg = mResultNotifier.obtainMessage();
				notifyMsg.what = 1002;
				notifyMsg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
				mResultNotifier.sendMessage(notifyMsg);
				BluetoothConfig.setDisconnected();
			}
			else if (BluetoothDevice.ACTION_FOUND.equals(action)) // 找到设备
			{
				if (mValidSearch == false)
				{
					return;
				}

				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// getName() may be null here; the checks below drop nameless devices.
				Log.v(TAG, "search dev Name  =" + device.getName() + "dev addr =" + device.getAddress() + "math=" + BluetoothUtils.isMacAddr(device.getAddress()));

				// check if the device has been found
				if (hasDevice(device))
				{
					return;
				}
				if (device.getName() == null)
				{
					return;
				}
				if (mNameTag == null)
				{
					return;
				}
				// A child type of -1 from BFactory drops the device, as do duplicates, nameless
				// devices and a null tag above.
				int childType = BFactory.getChildType(BFactory.getDeviceEnum(mDeviceType), device.getName());

				if ((mNameTag != null && device.getName() != null) && (childType == -1))
				{
					return;
				}

				/**
				 * manual paire by CVR-100B
				 * */
				if (device.getBondState() != BluetoothDevice.BOND_BONDED)
				{
					// Only the ID_CARD tag bonds during discovery, and startBond cancels the
					// running discovery first.
					if (mNameTag.equals("CVR-100B"))
					{
						startBond(device);
					}
				}

				// A match resets the failure count. Report 12288 carries the bond state in arg2
				// and "name|address" in obj.
				mSearchFailedTimes = 0;
				synchronized (mBlueToothDevices)
				{
					mBlueToothDevices.add(device);
					Message notifyMsg = mResultNotifier.obtainMessage();
					notifyMsg.what = 12288;
					notifyMsg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
					notifyMsg.arg2 = device.getBondState();
					notifyMsg.obj = device.getName() + "|" + device.getAddress();
					mResultNotifier.sendMessage(notifyMsg);
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))// 完成查找
			{
				if (false == mValidSearch)
				{
					return;
				}
				Log.v(TAG, "...end search device type=" + mDeviceType);
				synchronized (mBlueToothDevices)
				{
					// An empty list reports 12289 and counts one failure; any devices report
					// 12290.
					mStatus = 2;
					if (mBlueToothDevices.size() == 0)
					{
						Message notifyMsg = mResultNotifier.obtainMessage();
						notifyMsg.what = 12289; // ACTION_CANCEL_SEARCH
						notifyMsg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
						mResultNotifier.sendMessage(notifyMsg);
						mSearchFailedTimes++;
						if (mSearchFailedTimes > 2)
						{
							mBluetoothAdapter.disable();
							mSearchFailedTimes = 0;
						}
					}
					else
					{
						Message notifyMsg = mResultNotifier.obtainMessage();
						notifyMsg.what = 12290;
						notifyMsg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
						mResultNotifier.sendMessage(notifyMsg);
					}
				}
				// Dropping the pending timeout stops the handler from sending a second end report.
				// mValidSearch is cleared last, after mStatus has been updated.
				mLastSocketCloseTS = System.currentTimeMillis();
				BluetoothConfig.setDisconnected();
				mHandler.removeMessages(ACTION_CANCEL_SEARCH);
				// 使用mStatus之后，需要改变
				mValidSearch = false;
			}
			else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{
				// Bond events matter only for isBiocareDev() or the ID_CARD tag.
				if (!isBiocareDev() && !"CVR-100B".equals(mNameTag))
				{
					return;
				}
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.v(TAG, "bluetooth bond state =" + device.getBondState());

				// While bonding, a device with the ID_CARD name or the autoBind rule gets its pin
				// set here.
				if ((((device.getName() != null && device.getName().equals("CVR-100B")) || BluetoothConfig.autoBind()) && BluetoothDevice.BOND_BONDING == device.getBondState()))
				{
					mBondRequested = true;
					setPin(device);
				}
				else if (BluetoothDevice.BOND_BONDED == device.getBondState())
				{
					if (serverDevice != null && device.getAddress().equals(serverDevice.getAddress()))
					{
						// Locks the same object connect waits on, so notify wakes connect before
						// its 12 s timeout.
						synchronized (serverDevice)
						{
							serverDevice.notify();
						}
					}
					mBondRequested = false;

					if ("CVR-100B".equals(device.getName()))
					{
						Message notifyMsg = mResultNotifier.obtainMessage();
						notifyMsg.what = 16385;
						notifyMsg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
						mResultNotifier.sendMessage(notifyMsg);
					}
				}
			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
			{
				// Stamps the close time just as discovery end does.
				Log.i(TAG, "ACL_disconnected...");
				mLastSocketCloseTS = System.currentTimeMillis();
				BluetoothConfig.setDisconnected();
			}

			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
			{
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Only the device opened by open() is reported. arg2 is 1 when the adapter is off,
				// and obj is the address.
				if (serverDevice == null)
				{
					return;
				}

				// only the connected device is of interest
				else if (!serverDevice.getAddress().equalsIgnoreCase(device.getAddress()))
				{
					return;
				}

				Message notifyMsg = mResultNotifier.obtainMessage();
				notifyMsg.what = 1014;
				notifyMsg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
				int isDisabled = !mBluetoothAdapter.isEnabled() ? 1 : 0;
				notifyMsg.arg2 = isDisabled;
				notifyMsg.obj = device.getAddress();
				mResultNotifier.sendMessage(notifyMsg);
				Log.v(TAG, "disconnected" + mDeviceType);
			}

			// Reached by every action whose branch did not return early.
			BluetoothConfig.setDisconnected();
		}
	}

	/**
	 * Does not touch the socket; it only stamps the close time and updates BluetoothConfig.
	 */
	public void closeBt2Device()
	{
		mLastSocketCloseTS = System.currentTimeMillis();
		BluetoothConfig.setDisconnected();
	}

	private int getStatus()
	{
		return mStatus;
	}

	/**
	 * Returns the internal list, not a copy; callers should lock on it as this class does.
	 */
	public List<BluetoothDevice> getDevices()
	{
		return mBlueToothDevices;
	}

	/**
	 * Compares addresses without regard to case; null gives false.
	 */
	private boolean hasDevice(BluetoothDevice dev)
	{
		if (dev == null)
		{
			return false;
		}
		synchronized (mBlueToothDevices)
		{
			for (BluetoothDevice device : mBlueToothDevices)
			{
				if (device.getAddress().equalsIgnoreCase(dev.getAddress()))
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Searches only the devices found in this discovery; null tells open to fall back to the
	 * adapter.
	 */
	private BluetoothDevice getRemoteDevice(String addr)
	{
		Log.v(TAG, "getRemoteDevice +" + addr + ", mBlueToothDevices size =" + mBlueToothDevices.size());
		synchronized (mBlueToothDevices)
		{
			for (BluetoothDevice device : mBlueToothDevices)
			{
				if (device.getAddress().equalsIgnoreCase(addr))
				{
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * arg2 carries isSucceed; arg1 is packed as in every other report.
	 */
	private void report(int msgId, int isSucceed, Object obj)
	{
		Message notifyMsg = mResultNotifier.obtainMessage();
		notifyMsg.what = msgId;
		int parentType = BFactory.getParentType(mDeviceType);
		notifyMsg.arg1 = mDeviceType << 16 | parentType;
		notifyMsg.arg2 = isSucceed;
		notifyMsg.obj = obj;

		mResultNotifier.sendMessage(notifyMsg);
	}

	/**
	 * True only for a MAC-shaped address that is not the last failed one, when the last search was
	 * not BLE.
	 */
	@Override
	public boolean isProbable(String addr)
	{
		boolean mac = (addr != null && BluetoothUtils.isMacAddr(addr)) ? true : false;
		if (mac == false)
		{
			return false;
		}
		if (mConnectFailedAddr != null && addr.equals(mConnectFailedAddr))
		{
			return false;
		}
		if (BFactory.IsLastSearchByBLE())
		{
			return false;
		}
		return true;
	}

	/**
	 * Discovery is cancelled before bonding. Tags of BLOOD_PRESSURE and BLOOD_OXYGEN share one pin
	 * and all other tags use the other. Exceptions are logged and swallowed.
	 */
	private void startBond(BluetoothDevice device)
	{
		try
		{
			if (mNameTag == null)
			{
				return;
			}
			Log.v(TAG, "startBond+");
			if (mBluetoothAdapter.isDiscovering())
			{
				mBluetoothAdapter.cancelDiscovery();
			}

			String pin = "1234";
			if (mNameTag.startsWith("mCloud"))
			{
				pin = "0000";
			}
			BluetoothUtils.setPin(device.getClass(), device, pin);
			BluetoothUtils.createBond(device);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Returns false for a non-MAC address or when removal throws.
	 */
	public boolean removeBond(String deviceAddress)
	{
		if (BluetoothUtils.isMacAddr(deviceAddress) == false)
		{
			return false;
		}
		BluetoothDevice remoteDev = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		if (remoteDev != null)
		{
			try
			{
				return BluetoothUtils.removeBond(remoteDev);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Uses the same tag-based pin choice as startBond, but does not start a bond.
	 */
	private void setPin(BluetoothDevice device)
	{
		try
		{
			if (mNameTag == null)
			{
				return;
			}

			String pin = "1234";
			if (mNameTag.startsWith("mCloud"))
			{
				pin = "0000";
			}

			BluetoothUtils.setPin(device.getClass(), device, pin);
			Log.v(TAG, "setPin " + pin + "to " + mNameTag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 for a bad address, otherwise connect's 0 or -3. It blocks for at least 900 ms
	 * plus the socket connect.
	 */
	@Override
	public int open(DeviceType type, String addr)
	{
		Log.v(TAG, "open device type = " + mDeviceType + ", addr=" + addr);

		if (BluetoothUtils.isMacAddr(addr) == false)
		{
			return -1;
		}

		initDev(type);
		mAddress = addr;
		Performance.to = mAddress;
		serverDevice = getRemoteDevice(mAddress);
		if (serverDevice == null)
		{
			serverDevice = mBluetoothAdapter.getRemoteDevice(mAddress);
		}

		return connect();
	}

	public boolean isDiscovering()
	{
		return mBluetoothAdapter.isDiscovering();
	}

	/**
	 * Returns null when there is no socket or the stream cannot be obtained.
	 */
	@Override
	public InputStream getInputStream()
	{
		if (socket == null)
		{
			return null;
		}
		InputStream instream = null;
		try
		{
			instream = socket.getInputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return instream;
	}

	@Override
	public OutputStream getOutputStream()
	{
		if (socket == null)
		{
			return null;
		}
		OutputStream outputStream = null;
		try
		{
			outputStream = socket.getOutputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return outputStream;
	}

	/**
	 * Closes the socket now; a connect in progress on another thread sees exit and closes again
	 * when it finishes.
	 */
	@Override
	public int close()
	{
		exit = true;
		closeSocket();
		return 0;
	}

	/**
	 * Types 6 and 18 overwrite the static BluetoothConfig flags, which stay changed for later
	 * calls. The branches are tried in order: insecure SDP lookup (API above 10), fixed insecure
	 * channel 6, fixed secure channel 6, then secure SDP with PRIVATE_UUID. If a branch throws,
	 * socket is left as it was.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void createSocket()
	{
		ImprovedBluetoothDevice improvedDevice = new ImprovedBluetoothDevice(serverDevice);
		if (mDeviceType == 6)
		{
			BluetoothConfig.mbUnsafeMode = false;
			BluetoothConfig.mbUseFixedUnsecureChannel = false;
			BluetoothConfig.mbUseFixedSecureChannel = false;
		}
		else if (mDeviceType == 18)
		{
			BluetoothConfig.mbUnsafeMode = true;
		}

		if (BluetoothConfig.mbUnsafeMode && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				// SPP UUID
				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
				socket = serverDevice.createInsecureRfcommSocketToServiceRecord(uuid);
				Log.v(TAG, "createInsecureRfcommSocketToServiceRecord ");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else if (BluetoothConfig.mbUseFixedUnsecureChannel)
		{
			try
			{
				Log.v(TAG, "createRfcommSocket " + 6 + " +");
				socket = improvedDevice.createInsecureRfcommSocket(6);
				Log.v(TAG, "createRfcommSocket " + 6 + " -");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (BluetoothConfig.mbUseFixedSecureChannel)
		{
			try
			{
				Log.v(TAG, "createRfcommSocket " + 6 + " +");
				socket = improvedDevice.createRfcommSocket(6);
				Log.v(TAG, "createRfcommSocket " + 6 + " -");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				socket = serverDevice.createRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
				Log.v(TAG, "createRfcommSocketToServiceRecord  ");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Invokes the method found by reflection and rethrows the underlying cause when it is an
	 * Exception.
	 */
	private BluetoothSocket createRfcommSocket(int channel) throws Exception
	{
		if (null == _createInsecureRfcommSocket)
		{
			throw new NoSuchMethodException("createInsecureRfcommSocket");
		}
		try
		{
			return (BluetoothSocket) _createInsecureRfcommSocket.invoke(serverDevice, channel);
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			if (e.getCause() instanceof Exception)
			{
				throw (Exception) e.getCause();
			}
			else
			{
				throw e;
			}
		}
	}

	/**
	 * Returns null instead of throwing when the method is missing.
	 */
	private static Method getMethod(Class<?> cls, String name, Class<?>[] param)
	{
		try
		{
			return cls.getMethod(name, param);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Bonds if needed, waits, reports 1011, creates and connects the socket, then reports 1012
	 * after 500 ms. Any exception leads to report 1013, sets mConnectFailed (read by the next
	 * search) and returns -3.
	 */
	private int connect()
	{
		int ret = 0;
		Log.i(TAG, "Bluetooth2 Connect +" + mAddress);
		exit = false;
		mConnectFailed = false;
		try
		{
			if (isBiocareDev() || hasDevice(serverDevice))/* or the device is already found */
			{
				if (BluetoothConfig.autoBind() && serverDevice.getBondState() == BluetoothDevice.BOND_NONE)
				{
					Log.i(TAG, "connect start bond...");
					startBond(serverDevice);
					// woken up by the receiver once the device is bonded
					synchronized (serverDevice)
					{
						// The 12 s timeout lets connect go on even when no bonded broadcast
						// arrives. The receiver only notifies for BIOCARE and CVR-100B tags and only when the
						// address matches serverDevice.
						serverDevice.wait(12000);
					}
				}
			}
			Log.i(TAG, "connect state" + serverDevice.getBondState());
			// A device from this discovery waits 800 ms after discovery is cancelled; any other
			// device waits the configured connect delay.
			if (hasDevice(serverDevice))
			{
				Log.i(TAG, "cancelDiscovery");
				if (mBluetoothAdapter.isDiscovering())
				{
					mBluetoothAdapter.cancelDiscovery();
				}
				Thread.sleep(800);
			}
			else
			{
				Log.i(TAG, "connect sleep" + BluetoothConfig.getConnectDelay());

				Thread.sleep(BluetoothConfig.getConnectDelay());
			}
			Thread.sleep(100);

			Message msg = mResultNotifier.obtainMessage(1011);
			msg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
			msg.sendToTarget();

			createSocket();
			if (socket == null)
			{
				throw new Exception("socket null");
			}
			Performance.tsConnectStart = System.currentTimeMillis();
			Log.i(TAG, "connect+");
			socket.connect();
			Log.i(TAG, "connect-");

			Performance.tsConnectSucceed = System.currentTimeMillis();

			Message notifyMsg = mResultNotifier.obtainMessage(1012);
			notifyMsg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
			notifyMsg.obj = this.mAddress;

			mResultNotifier.sendMessageDelayed(notifyMsg, 500);
			mConnectFailedAddr = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(TAG, "connect failed with exception = " + e);
			// Recording the address makes isProbable reject it, and a partly opened socket is
			// closed.
			mConnectFailedAddr = mAddress;
			closeSocket();
			{
				// Timing is saved only when no query failure has been recorded.
				if (Performance.tsQueryFailed == 0)
				{
					Performance.tsConnectedFailed = System.currentTimeMillis();
					Performance.save();
				}
				Message msg = mResultNotifier.obtainMessage(1013);
				msg.arg1 = mDeviceType << 16 | BFactory.getParentType(mDeviceType);
				msg.obj = this.mAddress;
				msg.sendToTarget();

				mConnectFailed = true;

				exit = false;
				ret = -3;
			}
		}

		// exit is set here only when close() ran during the connect.
		if (exit)
		{
			close();
			exit = false;
		}
		Log.i(TAG, "Bluetooth2 Connect -");
		return ret;
	}

	/**
	 * Synchronized, so close() from another thread and the failure path in connect do not close
	 * the socket at the same time.
	 */
	private synchronized void closeSocket()
	{
		Log.i(TAG, "closeSocket+");

		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Log.i(TAG, "closeSocket-");

	}

	/**
	 * BluetoothSocket.isConnected exists from API 14, so older releases always report true. socket
	 * must be non-null.
	 */
	private boolean isConnected()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			return true;
		}
		else
		{
			return socket.isConnected();
		}
	}

	/**
	 * False when no tag is set.
	 */
	private boolean isBiocareDev()
	{
		if (mNameTag != null)
		{
			return mNameTag.startsWith("BIOCARE");
		}
		return false;
	}
}

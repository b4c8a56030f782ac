/*
 * Drives a Bluetooth LE link to a health device: it scans for advertisers whose names match the
 * requested device type, connects over GATT, finds the read and write characteristics and wraps
 * them in input and output streams. Every result is reported as a Message on the handler passed to
 * the constructor. An internal handler runs the delayed steps: scan timeout, service discovery,
 * the config write, the adapter-enable poll and teardown. search() must come before open(),
 * because open() only accepts addresses that the scan callback put into a static list. connect()
 * blocks its caller for up to twelve seconds on this object's monitor, until discoverServices()
 * has built both streams and calls notify().
 */
package com.sellarel.mcloud.background.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves both roles: the IDiscovery methods scan for devices and the IChannel methods
 * connect to one and expose its streams.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothBLEHelper implements IChannel, IDiscovery {

    private static final String TAG = "BluetoothBLEHelper";

    /**
     * Connection states kept in mConnectionState; the scan callback moves NONE to FOUND but never
     * downgrades CONNECTED, connect() sets CONNECTING, and the GATT callback sets CONNECTED or
     * resets to NONE.
     */
    public static final int STATE_NONE = 0;     // we're doing nothing
    public static final int STATE_FOUND = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;     // we're established

    /**
     * Both streams are created together in discoverServices() only once the reader and writer
     * characteristics are both known, and they are set back to null on a link drop or teardown, so
     * the getters may return null.
     */
    private BluetoothBLEInputStream mInputStream = null;
    private BluetoothBLEOutputStream mOutputStream = null;

    private static final int CONNECT_PERIOD = 12000;

    /**
     * These UUID strings are kept in lower case because several checks compare them
     * case-sensitively with UUID.toString(), which yields lower case.
     */
    public static String SULONG_SPP_SERVICE = "0000fc00-0000-1000-8000-00805f9b34fb";
    public static String SULONG_SPP_SERVICE_TX = "00013165-6e6f-7a64-654d-676e6f6c7553";
    public static String SULONG_SPP_SERVICE_RX = "00023165-6e6f-7a64-654d-676e6f6c7553";
    public static String SULONG_SPP_SERVICE_CON = "0000fca2-0000-1000-8000-00805f9b34fb";
    /**
     * Written unchanged to the characteristic matched by Service_CON, by handler message 1, 600 ms
     * after discovery finds that characteristic.
     */
    public static byte[] SULONG_CONFIG_BYTE = new byte[] {(byte) 0x96, (byte) 0xAD, (byte) 0x7B, (byte) 0x4C, (byte) 0x0F, (byte) 0x01, (byte) 0x05, (byte) 0x00, (byte)0x05, (byte)0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x68};

    /**
     * The RX and TX strings here are equal in each pair, so during discovery one characteristic
     * matches both checks and serves as both reader and writer.
     */
    public static String BDE_SPP_SERVICE = "0000ffb0-0000-1000-8000-00805f9b34fb";
    public static String BDE_SPP_SERVICE_RX = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static String BDE_SPP_SERVICE_TX = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static String BDE_SPP_SERVICE_RX_NEW = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static String BDE_SPP_SERVICE_TX_NEW = "0000fff6-0000-1000-8000-00805f9b34fb";

    public static String GLU_BLE_SERVICE_RX = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String GLU_BLE_SERVICE_TX = "0000fff1-0000-1000-8000-00805f9b34fb";

    public static String VIVA_BLE_SERVICE = "0003cdd0-0000-1000-8000-00805f9b0131";
    public static String VIVA_BLE_SERVICE_RX = "0003cdd1-0000-1000-8000-00805f9b0131";
    public static String VIVA_BLE_SERVICE_TX = "0003cdd2-0000-1000-8000-00805f9b0131";

    public static String LEFU_SPP_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String LEFU_SPP_SERVICE_TX = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String LEFU_SPP_SERVICE_RX = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static String LEFU_SPP_SERVICE_RX2 = "00002a9c-0000-1000-8000-00805f9b34fb";

    public static final UUID MD_ECG_BDE = UUID.fromString("922B2219-43AA-44ED-8662-ADD206969907");

    public static final UUID MD_OXGEN_XXX = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MD_ECG_31 = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID MD_ECG_32 = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static final UUID MD_ECG_33 = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");
    public static final UUID MD_ECG_34 = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");

    public static String BLE_FHM_TX = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static String BLE_FHM_RX = "0000fed6-0000-1000-8000-00805f9b34fb";
    public static final String MD_CLOUD_O = "F431148A-C317-496F-9F72-61AF37F530C8";

    public static String BED_SPP_SERVICE_CON = "";

    public static String NORDIC_SPP_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static String NORDIC_SPP_SERVICE_TX = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static String NORDIC_SPP_SERVICE_RX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    /**
     * Standard client characteristic configuration descriptor; writing the enable-notification or
     * enable-indication value to it lets the peripheral push value changes.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String BLE_FH_RX = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String BLE_FH_TX = "0000fff2-0000-1000-8000-00805f9b34fb";

    /**
     * Message codes for mHandler; ENABLE_WIFI is the code of the poll that waits for the Bluetooth
     * adapter to turn on.
     */
    private static final int RECONNECT_COMMAND = 10;
    private static final int ENABLE_WIFI = 1024;
    /**
     * Owner's handler; every outward status report (scan start, found, scan end, connect result,
     * link drop) is posted here.
     */
    private Handler mContextHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mDevice;
    private BluetoothGattCharacteristic mWriter;
    private BluetoothGattCharacteristic mReader;
    private BluetoothGattCharacteristic mConfig;
    /**
     * Numeric type from BFactory.getDeviceNum; messages pack it into arg1 together with a parent
     * or child type, one of them in the high 16 bits.
     */
    private int mDeviceType;
    /**
     * Address given to the last connect(); link-drop callbacks for any other address are ignored.
     */
    private String mAddr;
    private int[] mDeviceTypes;
    private String[] mTypes;
    /**
     * Parsed from Service_RX by initType(); onCharacteristicChanged only forwards values whose
     * UUID equals this one.
     */
    private UUID mReadUUID;

    /**
     * mScanning gates the timeout report, mFound records whether any matching device was seen, and
     * mbSearched records whether any advertiser at all was reported.
     */
    private boolean mScanning;
    private boolean mFound = false;
    private int mConnectionState = STATE_NONE;
    /**
     * Time in milliseconds after which handler message 0 stops a running scan.
     */
    private static final long SCAN_PERIOD = 5000;

    /**
     * Set by connect() after connectGatt; until the first connect it is null, so the scan-start
     * message then carries null.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Chosen by initType(); a case that leaves one of these unassigned keeps the value from the
     * previous call, e.g. ELECTRONIC_SCALE after BLOOD_PRESSURE keeps Service_CON and the config
     * bytes.
     */
    private String Service_Id = null;
    private String Service_TX = null;
    private String Service_RX = null;
    private String Service_CON = null;
    private byte[] Service_CONFIG_STR = null;
    /**
     * Selects the indication rather than notification value for the descriptor write; only
     * ELECTRONIC_SCALE sets it.
     */
    private boolean mbIndicating = false;
    /**
     * True while the adapter-enable poll is pending; scanLeDevice() then only records the request
     * in mbPendingSearch.
     */
    private boolean mbEnabling = false;
    private boolean mbPendingSearch = false;
    private boolean mbSearched = false;

    /**
     * Set when discoverServices() runs with a live GATT; connect() uses it to tell a discovery
     * that never ran (arg2 0) from one that found too little (arg2 1).
     */
    private boolean mbCharactered = false;
    // Current context
    private Context mContext;

    /**
     * GATT callback; it posts discovery to mHandler instead of starting it inline, feeds received
     * values to the input stream and wakes the output stream when a write completes.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Counts completed writes to the TX characteristic and is passed pre-incremented to
        // isWaiting(); it is not reset here, so it keeps counting across connections.
        private int mIndex = 0;
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e(TAG, "zzz onConnectionStateChange = " + newState);
            String address = gatt.getDevice().getAddress();
            // Discovery starts 500 ms later through handler message 2, which calls
            // gatt.discoverServices().
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "zzz BLE connected, dev addr= " + address);
                mConnectionState = STATE_CONNECTED;
                // Note: It's best to use a handler here to start new operations
                // and give any previous ones time to be processed.
                mHandler.sendEmptyMessageDelayed(2, 500);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "BLE disconnected!" +address + "state = " + status + ",new state =" + newState + ", connect state =" + mConnectionState + "mAddr=" + mAddr);
                // Drops from a device other than the one last passed to connect() are ignored.
                if(!mAddr.equals(address))
                    return;
                // The GATT client is released before reporting, so the owner never sees a drop
                // while the old client is still open.
                closeGatt();
                // The state at drop time picks the report: 1013 if the link fell while still
                // connecting, 1014 if it fell after connecting; NONE and FOUND return early
                // without clearing the streams.
                switch (mConnectionState) {
                    case BluetoothBLEHelper.STATE_NONE:
                    case BluetoothBLEHelper.STATE_FOUND:
                        return;
                    case BluetoothBLEHelper.STATE_CONNECTING:
                        Message msg = mContextHandler.obtainMessage();
                        msg.what = 1013;
                        // Parent type in the low 16 bits, device type in the high 16; for parent 2
                        // and device type 5 this gives 2 | (5 << 16) = 327682.
                        msg.arg1 = BFactory.getParentType(mDeviceType) | (mDeviceType << 16);
                        msg.arg2 = 0;
                        msg.obj = gatt.getDevice().getAddress();
                        mContextHandler.sendMessage(msg);
                        break;
                    case BluetoothBLEHelper.STATE_CONNECTED:
                        msg = mContextHandler.obtainMessage();
                        msg.what = 1014;
                        msg.arg1 = BFactory.getParentType(mDeviceType) | (mDeviceType << 16);
                        msg.arg2 = 0;
                        msg.obj = gatt.getDevice().getAddress();
                        mContextHandler.sendMessage(msg);
                        break;
                }
                // Reset only after reporting, so the switch above still sees the state at the time
                // of the drop.
                mConnectionState = STATE_NONE;
                mWriter = null;
                mReader = null;
                mInputStream = null;
                mOutputStream = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            System.out.println("0the characteristic is: onServicesDiscovered" + status);
            // On success the discovered services are read one second later through handler message
            // 4; on failure nothing follows here and connect() ends its wait after twelve seconds
            // with no streams.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                System.out.println("1 the characteristic is: onServicesDiscovered" + status);

                mHandler.sendEmptyMessageDelayed(4, 1000);
            }
        }

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "recv = onCharacteristicRead status = " + status);
            // Only values of the Service_RX characteristic are fed in, matched case-sensitively
            // against the lower-case UUID string.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (Service_RX.equals(characteristic.getUuid().toString())) {
                    byte[] data = characteristic.getValue();
                    mInputStream.injectData(data);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "recv = onCharacteristicRead ");
            // A local copy is taken so that a teardown nulling the field between the check and the
            // call cannot matter.
            BluetoothBLEInputStream in = mInputStream;
            if (in != null && mReadUUID.compareTo(characteristic.getUuid()) == 0) {
                byte[] data = characteristic.getValue();
                in.injectData(data);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions are ignored until the output stream exists and a TX UUID has been
            // chosen.
            if(mOutputStream == null)
                return;
            if(Service_TX == null)
                return;
            if(characteristic.getUuid().toString().equals(Service_TX)) {
                // The stream's monitor must be held to call notify() on it, or Java throws
                // IllegalMonitorStateException.
                synchronized (mOutputStream) {
                    if(mOutputStream.isWaiting(++mIndex)) {
                        mOutputStream.notify();
                    }
                    Log.e("Service", "notify content index =" + mIndex + "; statue=" + status);
                }
            }
        }
    };

    /**
     * Scan callback; a device is only considered when it has a name, because matching is done by
     * name through BFactory.getChildType.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // Set before any filtering, so the timeout report can tell "nothing
                    // advertised" from "nothing matched".
                    mbSearched = true;
                    if (device == null ) {
                        return;
                    }
                    if( device.getName() != null) {
                        Log.e(TAG, "dev name =" + device.getName() + ", data =" + IOUtils.bytesToHexString(scanRecord));
                    }
                    else
                        return;
                    String name = device.getName();
                    int child = BFactory.getChildType(BFactory.getDeviceEnum(mDeviceType), name);
                    // A positive child type counts as a match: the device is broadcast, its
                    // address is recorded for open(), and the owner gets message 12288.
                    if (child > 0) {

                        final Intent intent = new Intent("ACTION_FOUND_DEVICE");
                        intent.putExtra("DEVICE", device);
                        mContext.sendBroadcast(intent);
                        // The address is appended without a duplicate check; isFound() only needs
                        // one match.
                        synchronized (mAddrList) {
                            mAddrList.add(device.getAddress());
                        }
                        Message msg = mContextHandler.obtainMessage();
                        msg.what = 12288;
                        //3 parts: device_main, device_child, serving_class
                        msg.arg1 = (child << 16) | mDeviceType;
                        msg.arg2 = rssi;
                        // Sent as "name|address" so the owner can split the two on the bar.
                        msg.obj = device.getName() + "|" + device.getAddress();
                        mContextHandler.sendMessage(msg);
                        Log.e(TAG, "send time in Ble=" + System.currentTimeMillis());
                        mFound = true;
                        if (mConnectionState != STATE_CONNECTED)
                            mConnectionState = STATE_FOUND;
                        // Holds the last matching device when several answer.
                        mDevice = device;
                    }
                }
            };
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds this helper; that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECONNECT_COMMAND:
                    // Runs connect() for the last address on the handler thread.
                    connect(mAddr);
                    break;
                // Adapter-enable poll: clears mbEnabling; while the adapter is still off it opens
                // the system enable request and polls again in five seconds, and once it is on it
                // starts any search deferred meanwhile, exactly once.
                case ENABLE_WIFI:
                    mbEnabling = false;
                    if(!mBluetoothAdapter.isEnabled()) {
                        final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // A new task is needed because the context may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        mHandler.sendEmptyMessageDelayed(ENABLE_WIFI, 5000);
                    } else {
                        if(mbPendingSearch) {
                            mbPendingSearch = false;
                            scanLeDevice(true);
                        }
                    }
                    break;
                case 1:
                    // Writes the config bytes to the characteristic found via Service_CON; skipped
                    // when the type has no config bytes.
                    if(mConfig != null && Service_CONFIG_STR != null) {
                        mConfig.setValue(Service_CONFIG_STR);
                        mBluetoothGatt.writeCharacteristic(mConfig);
                        Log.e(TAG, "configure 9600");
                    }
                    break;
                case 2:
                    if(mBluetoothGatt != null) {
                        mBluetoothGatt.discoverServices();
                    }
                    break;
                case 3:
                    // Teardown requested by disconnect(): releases GATT, clears state,
                    // characteristics and streams, then sleeps 200 ms on the handler thread, which
                    // holds back the next messages.
                    closeGatt();
                    mConnectionState = STATE_NONE;
                    mWriter = null;
                    mReader = null;
                    mInputStream = null;
                    mOutputStream = null;
                    delay(200);
                    break;
                case 4:
                    discoverServices();
                    break;

                case 0:
                    // Scan timeout; acts only if the scan is still running, stops it, then reports
                    // 12289 (nothing matched, arg2 1 if any advertiser was seen, else 0) or 12290
                    // (a match was found).
                    if (mScanning) {
                        scanLeDevice(false);
                        //at most stop searching when none get the device we want, but need some more logical
                        if (!mFound) {
                            Message m = mContextHandler.obtainMessage();
                            // Device type in the low 16 bits, child type from BFactory.getChild in
                            // the high 16.
                            m.arg1 = mDeviceType | (BFactory.getChild(mDeviceType) << 16);
                            m.arg2 = mbSearched ? 1:0;
                            m.what = 12289;
                            mContextHandler.sendMessage(m);
                        }
                        else {
                            Message m = mContextHandler.obtainMessage();
                            m.arg1 = mDeviceType | (BFactory.getChild(mDeviceType) << 16);
                            m.what = 12290;
                            mContextHandler.sendMessage(m);
                        }
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The handler receives all status reports; init(Context) must run before search() or open().
     */
    public BluetoothBLEHelper(Handler handler) {
        //Initialize the handler
        mContextHandler = handler;
    }

    @Override
    public int init(Context context) {
        // Stores the context and prepares the adapter; the result of init() is not passed on, so
        // this always returns 0.
        mContext = context;
        init();
        return 0;
    }

    @Override
    public int uninit(Context context) {
        return 0;
    }

    @Override
    public int search(final DeviceType deviceType, final String tags) {
        // Order matters: UUIDs for the type are chosen, then the numeric type is set, then the
        // address list is cleared so open() only accepts devices from this scan.
        initType(deviceType);

        BFactory.setLastSearchType(true);
        mDeviceType = BFactory.getDeviceNum(deviceType);
        if (mConnectionState != STATE_CONNECTED)
            mConnectionState = STATE_NONE;
        synchronized (mAddrList) {
            mAddrList.clear();
        }
        Log.i(TAG, "search device and mAddrList.clear(), instance="+this);
        // Without an adapter the owner gets 1008 and no scan is started.
        if (mBluetoothAdapter == null) {
            Message msg = mContextHandler.obtainMessage();
            msg.arg1 = mDeviceType | (BFactory.getChild(mDeviceType) << 16);
            msg.what = 1008;
            mContextHandler.sendMessage(msg);
            return -1;
        }
        scanLeDevice(true);
        return 0;
    }
    @Override
    public int cancel() {
        scanLeDevice(false);
        return 0;
    }

    @SuppressLint("InlinedApi")
    public boolean init() {
        if (mContext == null) {
            return false;
        }

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            mbEnabling = true;
            mHandler.sendEmptyMessageDelayed(ENABLE_WIFI, 3000);
            return false;
        }
        mConnectionState = STATE_NONE;
        return true;
    }

    @Override
    public boolean isProbable(String tags) {
        return false;
    }
    /**
     * Static, so it is shared by every helper instance; guarded by synchronizing on the list
     * itself, and cleared by each search().
     */
    private static ArrayList<String> mAddrList = new ArrayList<String>();
    /**
     * Exact, case-sensitive string match against addresses recorded by the scan callback; every
     * mismatch is logged.
     */
    private boolean isFound(String addr) {
        synchronized (mAddrList) {
            for (String a : mAddrList) {
                if(a.equals(addr)) {
                    return true;
                } else {
                    Log.e(TAG, "not found" + addr + ", while found =" + a);
                }
            }
        }
        Log.e(TAG, "not found" + addr + ", while found =" + mAddrList.size());
        return false;
    }
    /**
     * Starts or stops the LE scan; a start arms a five-second timeout, reports 1002 and resets the
     * found flags.
     */
    public void scanLeDevice(final boolean enable) {
        Log.w(TAG, "scanLeDevice " + enable + " +");
        if (mBluetoothAdapter == null) {
            return;
        }
        // While the adapter is being enabled, a start request marks a pending search and a stop
        // request clears it. The poll later starts one scan.
        if(mbEnabling) {
            mbPendingSearch = enable;
            return;
        }
        if (enable) {
            // Stops scanning after a pre-defned scan period.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, SCAN_PERIOD);
            mScanning = true;
            // The flags are reset before startLeScan so that only callbacks from this scan count
            // toward the timeout report.
            mFound = false;
            mbSearched = false;
            Message msg = mContextHandler.obtainMessage();
            msg.what = 1002;
            //3 parts: device_main, device_child, serving_class
            msg.arg1 = mDeviceType | (BFactory.getChild(mDeviceType) << 16);
            msg.obj = mBluetoothDeviceAddress;
            mContextHandler.sendMessage(msg);
            Log.w(TAG, "mBluetoothAdapter startLeScan scanLeDevice + ");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
                        Log.w(TAG, "mBluetoothAdapter startLeScan scanLeDevice - ");
        } else {
            Log.w(TAG, "mBluetoothAdapter xxx33 ");
            mScanning = false;
            // The timeout is removed so that message 0 cannot report after an explicit stop.
            mHandler.removeMessages(0);
            Log.w(TAG, "mBluetoothAdapter scanLeDevice + ");
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            Log.w(TAG, "mBluetoothAdapter scanLeDevice - ");
        }
        Log.w(TAG, "scanLeDevice " + enable + " -");
    }
        /**
         * Picks service, TX, RX and config values by device type; mbIndicating is reset first so
         * only ELECTRONIC_SCALE keeps indications on.
         */
        private void initType(DeviceType deviceType) {
        mbIndicating = false;
            switch (deviceType) {
                case BLOOD_PRESSURE:
                    Service_Id = SULONG_SPP_SERVICE;
                    Service_TX = BDE_SPP_SERVICE_TX;
                    Service_RX = BDE_SPP_SERVICE_RX;
                    Service_CON = SULONG_SPP_SERVICE_CON;
                    Service_CONFIG_STR = SULONG_CONFIG_BYTE;
                    break;
                case BLOOD_PRESSURE_TWO:
                    Service_Id = SULONG_SPP_SERVICE;
                    Service_TX = BDE_SPP_SERVICE_TX_NEW;
                    Service_RX = BDE_SPP_SERVICE_RX_NEW;
                    Service_CON = SULONG_SPP_SERVICE_CON;
                    Service_CONFIG_STR = SULONG_CONFIG_BYTE;
                    break;
                case BLOOD_PRESSURE_ARM:
                    Service_Id = SULONG_SPP_SERVICE;
                    Service_TX = BDE_SPP_SERVICE_TX_NEW;
                    Service_RX = BDE_SPP_SERVICE_RX_NEW;
                    Service_CON = SULONG_SPP_SERVICE_CON;
                    Service_CONFIG_STR = SULONG_CONFIG_BYTE;
                    break;
                case BLOOD_PRESSURE_ALL:
                    // This case only fills the name and type arrays; the Service_* values stay as
                    // the previous call left them.
                    mTypes = new String[2];
                    mTypes[0] = "mCloud-P";
                    mTypes[1] = "mCloud-P4";
                    mDeviceTypes = new int[2];
                    mDeviceTypes[0] = 1;
                    mDeviceTypes[1] = 12;
                    break;
                case BASE_TEMPERATURE:
                    Service_Id = SULONG_SPP_SERVICE;
                    Service_TX = SULONG_SPP_SERVICE_TX;
                    Service_RX = SULONG_SPP_SERVICE_RX;
                    Service_CON = SULONG_SPP_SERVICE_CON;
                    Service_CONFIG_STR = SULONG_CONFIG_BYTE;
                    break;
                case OXYGEN_RING:
                    Service_Id = SULONG_SPP_SERVICE;
                    Service_TX = BDE_SPP_SERVICE_TX;
                    Service_RX = BDE_SPP_SERVICE_RX;
                    Service_CON = SULONG_SPP_SERVICE_CON;
                    Service_CONFIG_STR = SULONG_CONFIG_BYTE;
                    break;
                case URINE_ANALYSIS:
                    Service_TX = BDE_SPP_SERVICE_TX;
                    Service_RX = BDE_SPP_SERVICE_RX;
                    Service_CON = null;
                    Service_CONFIG_STR = null;
                    break;
                case HOLTER:
                    Service_TX = BDE_SPP_SERVICE_TX;
                    Service_RX = BDE_SPP_SERVICE_RX;
                    Service_CON = null;
                    Service_CONFIG_STR = null;
                    break;
                case HOLTER2:
                    Service_TX = BDE_SPP_SERVICE_TX;
                    Service_RX = BDE_SPP_SERVICE_RX;
                    Service_CON = null;
                    Service_CONFIG_STR = null;
                    break;

                case SJM:
                    Service_Id = SULONG_SPP_SERVICE;
                    Service_TX = BDE_SPP_SERVICE_TX;
                    Service_RX = BDE_SPP_SERVICE_RX;
                    Service_CON = SULONG_SPP_SERVICE_CON;
                    Service_CONFIG_STR = SULONG_CONFIG_BYTE;
                    break;

            // Both scale types share the service and TX UUIDs; ELECTRONIC_SCALE below reads a
            // different RX characteristic and uses indications.
            case ELECTRONIC_SCALE2:
            case BODAY_FAT:
                    Service_Id = LEFU_SPP_SERVICE;
                    Service_TX = LEFU_SPP_SERVICE_TX;
                    Service_RX = LEFU_SPP_SERVICE_RX;
                break;
                case OTC_GLU:
                    Service_Id = SULONG_SPP_SERVICE;
                    Service_TX = GLU_BLE_SERVICE_TX;
                    Service_RX = GLU_BLE_SERVICE_RX;
                break;
                case BLE_GLU:
                    Service_Id = VIVA_BLE_SERVICE;
                    Service_TX = VIVA_BLE_SERVICE_TX;
                    Service_RX = VIVA_BLE_SERVICE_RX;
                break;

                case BLOOD_OXYGEN_TWO:
                    Service_Id = SULONG_SPP_SERVICE;
                    Service_TX = BDE_SPP_SERVICE_TX_NEW;
                    Service_RX = BDE_SPP_SERVICE_RX_NEW;
                    Service_CON = SULONG_SPP_SERVICE_CON;
                    Service_CONFIG_STR = SULONG_CONFIG_BYTE;

                break;
                case ELECTRONIC_SCALE:
                    Service_Id = LEFU_SPP_SERVICE;
                    Service_TX = LEFU_SPP_SERVICE_TX;
                    Service_RX = LEFU_SPP_SERVICE_RX2;
                    mbIndicating = true;
                break;
                case BLE_FETAL_HEART:
                    Service_TX = BLE_FH_TX;
                    Service_RX = BLE_FH_RX;
                    break;
                case BLE_FETAL_MONITOR:
                    Service_TX = BLE_FHM_TX;
                    Service_RX = BLE_FHM_RX;
                    break;
                default:
                    break;
            }
            // mReadUUID changes only when an RX string is set; UUID.fromString throws
            // IllegalArgumentException on a malformed string.
            if(Service_RX != null)
                mReadUUID = UUID.fromString(Service_RX);
        }
    @Override
    public int open(DeviceType deviceType, String addr) {
        initType(deviceType);
        // On this path the report is packed from the mDeviceType left by the last search, since it
        // is updated only after the check.
        if (!isFound(addr)) {
            Message message = mContextHandler.obtainMessage();
            message.what = 1013;
            message.arg1 = BFactory.getParentType(mDeviceType) | (mDeviceType << 16);
            message.obj = addr;
            mContextHandler.sendMessageDelayed(message, 100);
            return -1;
        }

        mDeviceType = BFactory.getDeviceNum(deviceType);
        // connect() returns false only for a missing adapter or address or a non-MAC address; once
        // it returns true it has already reported success or failure itself.
        if(!connect(addr))
        {
            Message message = mContextHandler.obtainMessage();
            message.what = 1013;
            message.arg1 = BFactory.getParentType(mDeviceType) | (mDeviceType << 16);
            message.obj = mBluetoothDeviceAddress;
            mContextHandler.sendMessageDelayed(message, 100);
        }

        return 0;
    }
    @Override
    public int close() {
        disconnect();
        return 0;
    }
    /**
     * Validates the address, stops scanning, reports 1011, opens a direct GATT connection and then
     * blocks up to twelve seconds for discovery; it always returns true once the address is valid.
     */
    public boolean connect(String address) {
        Log.w(TAG, "connect to" + address + " + zzz");
        if (mBluetoothAdapter == null ||  address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Checked first because getRemoteDevice throws IllegalArgumentException on a malformed
        // address.
        if (!BluetoothUtils.isMacAddr(address)) {
            return false;
        }
        // Stored before connecting so link-drop callbacks can be matched to this device.
        mAddr = address;

        scanLeDevice(false);
        Message msg = mContextHandler.obtainMessage();
        msg.what = 1011;
        msg.arg1 = BFactory.getParentType(mDeviceType) | (mDeviceType << 16);
        msg.obj = mBluetoothDeviceAddress;
        mContextHandler.sendMessage(msg);
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        Log.e(TAG, "Trying to create a new connection. zzz");
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        // Cleared so the result below reflects only this attempt's discovery.
        mbCharactered = false;

        // Wait until discoverServices() has found the characteristics or the period elapsed
        synchronized(this) {
            try {
                this.wait(12000);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Message msgf = mContextHandler.obtainMessage();
        Log.e(TAG, "new connection mInputStream=" + mInputStream);
        // Both streams present means success (1012); otherwise failure (1013).
        if(mInputStream != null && mOutputStream != null)
            msgf.what = 1012;
        else
            msgf.what = 1013;
        msgf.arg1 = BFactory.getParentType(mDeviceType) | (mDeviceType << 16);
        // arg2 is 0 if discovery never ran and 1 if it ran without finding both characteristics;
        // e.g. only RX found gives what 1013 with arg2 1, and a full match gives 2.
        msgf.arg2 = !mbCharactered ? 0:(mInputStream == null && mOutputStream == null) ?  1: 2;
        msgf.obj = mBluetoothDeviceAddress;
        mContextHandler.sendMessageDelayed(msgf, 100);
        Log.w(TAG, "connect to" + address + " -true");
        return true;
    }

    /**
     * Only schedules teardown (message 3) when a GATT client exists; nothing is sent to the owner
     * from here.
     */
    public void disconnect() {
        Log.w(TAG, "disconnect to" + mAddr + " +");
        if (mBluetoothGatt != null && mHandler != null) {
            mHandler.sendEmptyMessageDelayed(3, 100);
        }
        Log.w(TAG, "disconnect to" + mAddr + " -");
    }

    /**
     * Disconnect then close releases the client; nulling the field makes a second call do nothing,
     * and removing message 3 keeps a scheduled teardown from running again after a drop already
     * cleaned up.
     */
    private synchronized void closeGatt() { //onConnectionStateChange和handler都会调用
        Log.w(TAG, "closeGatt called *_*");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(3);
        }
    }

    @Override
    public InputStream getInputStream() {
        return mInputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    /**
     * Return the current connection state.
     */
    public int getState() {
        return mConnectionState;
    }

    /**
     * Sleeps the calling thread; an interrupt is only printed and the sleep ends early.
     */
    private void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs under this object's monitor because notify() needs it and it pairs with the wait in
     * connect(). It matches characteristics against RX, TX and CON; when one characteristic
     * matches both RX and TX, the RX branch sets the reader first and the TX branch then sees both
     * and builds the streams.
     */
    private void discoverServices() {
        synchronized(this) {
            Log.i(TAG, "BLE discover+ zzz");
            if (mBluetoothGatt != null) {
                mbCharactered = true;
                List<BluetoothGattService> services = mBluetoothGatt.getServices();
                Log.e(TAG, "BLE 2 the characteristic is: onServicesDiscovered" + services.size());
                for (BluetoothGattService service : services) {

                    final List<BluetoothGattCharacteristic> characteristics = service
                            .getCharacteristics();

                    // Loops through available Characteristics.
                    Log.e(TAG, "3 the characteristic is: onServicesDiscovered" + characteristics.size());
                    for (final BluetoothGattCharacteristic characteristic : characteristics) {
                        final String uuid = characteristic.getUuid().toString();
                        Log.e(TAG, "the characteristic is:" + uuid + ", RX = " + Service_RX);
                        if (uuid.equalsIgnoreCase(Service_RX)) {
                            mReader = characteristic;
                            // Local notification is enabled first; the peripheral only sends
                            // values after the descriptor write below.
                            mBluetoothGatt.setCharacteristicNotification(mReader, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                            if(descriptor != null) {
                                // Indication or notification is chosen per device type by
                                // mbIndicating.
                                descriptor.setValue(mbIndicating ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                mBluetoothGatt.writeDescriptor(descriptor);
                            }
                            Log.e(TAG, "1 the help rd-wd is" + mReader + mWriter);
                            if (mWriter != null && mReader != null) {
                                Log.e(TAG, "1 the help rd-wd is" + mReader + mWriter);
                                if (mWriter != null && mReader != null) {
                                    Log.e(TAG, "found all characteristic ");
                                    mInputStream = new BluetoothBLEInputStream(mBluetoothGatt, mReader);
                                    Log.e(TAG, "found all characteristic mInputStream=" + mInputStream);
                                    mOutputStream = new BluetoothBLEOutputStream(mBluetoothGatt, mWriter);
                                    Log.e(TAG, "found all characteristic mOutputStream=" + mOutputStream);
                                    // Wakes connect() as soon as both streams exist.
                                    this.notify();
                                }
                            }
                        }
                        if (uuid.equalsIgnoreCase(Service_TX)) {
                            mWriter = characteristic;
                            Log.e(TAG, "2 the help rd-wd is" + mReader + mWriter);
                            if (mWriter != null && mReader != null) {
                                Log.e(TAG, "found all characteristic ");
                                mInputStream = new BluetoothBLEInputStream(mBluetoothGatt, mReader);
                                Log.e(TAG, "found all characteristic mInputStream=" + mInputStream);
                                mOutputStream = new BluetoothBLEOutputStream(mBluetoothGatt, mWriter);
                                Log.e(TAG, "found all characteristic mOutputStream=" + mOutputStream);
                                this.notify();
                            }
                        }
                        // Case-sensitive equals; when Service_CON is null nothing matches and no
                        // config write is scheduled.
                        if (uuid.equals(Service_CON)) {
                            Log.e(TAG, "configure found ");
                            mConfig = characteristic;
                            mHandler.sendEmptyMessageDelayed(1, 600);
                            Log.e(TAG, "configure write ");
                        }
                    }
                }
                Log.i(TAG, "BLE discover-");
            }
        }
    }

    @Override
    public int research(DeviceType deviceType, String tags) {
        return 0;
    }
}

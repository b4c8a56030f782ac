/*
 * Shows the devices found by a BluetoothSearcher in an alert dialog and opens the one the user
 * taps. showDeviceList inflates the list, installs the tap handler and snapshots the device names
 * and signal strengths, then showDialog builds the adapter and dialog around that view. Discovery
 * and status events call refresh. The prompt flag records that the dialog was closed by a tap, a
 * cancel or dismissDialog, so the next refresh rebuilds the dialog instead of updating it in
 * place.
 */
package com.sellarel.mcloudlib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.profile.R;

/**
 * Lists devices from BluetoothSearcher. data and rssi are read together, and the adapter indexes both
 * by the same position.
 */
public class DeviceListDialog {
	private static final String TAG = null;
	private BaseActivity activity;
	private LayoutInflater inflater;
	private View view;
	private Dialog dialog = null;
	private ListView listView = null;
	private String[] data = null;
	private Integer[] rssi = null;
	private DeviceListAdapter adapter;
	/**
	 * Set whenever the dialog goes away through a tap, a cancel or dismissDialog; refresh then
	 * rebuilds the whole dialog and clears the flag.
	 */
	private boolean prompt = false;
	private BluetoothSearcher manager;
	/**
	 * When true, a tap only closes the list and no device is opened.
	 */
	private boolean selectOnly = false;
	private boolean scanning = false;

	public void setSelectOnly(boolean value) {
		selectOnly = value;
	}

	DeviceListDialog(BaseActivity activity, BluetoothSearcher manager) {
		this.activity = activity;
		this.manager = manager;
	}

	public void showDeviceList() {
		Log.v(TAG, "showDeviceList");
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.bench_device_list, null);
		listView = (ListView) view
				.findViewById(com.sellarel.mcloud.rafy.R.id.bp_trend_chart_mothly_report);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (selectOnly) {
					dialog.dismiss();
					prompt = true;
					return;
				}
				// entries are "name|address"
				String s = data[position];
				// The address is taken as the 17 characters after the first '|', the length of a
				// colon-separated Bluetooth address. For example, "Meter|00:11:22:33:44:55" gives
				// the name "Meter" and that address.
				String addr = s == null ? "" : s.substring(
						s.indexOf('|') + 1, s.indexOf('|') + 18);
				String name = s == null ? "" : s.substring(0, s.indexOf('|'));
				// The child type comes from the searcher's measure-type code together with the
				// device name, and the device is opened with that type.
				int type = BFactory.getChildType(
						BFactory.getDeviceEnum(manager.getMeasureTypeCode()),
						name);
				manager.openDeviceWithChild(addr, type);
				if (dialog != null)
					dialog.dismiss();
				prompt = true;
			}
		});
		data = manager.getDevices();
		rssi = manager.getRssiList();
		// showDialog uses the view and listView assigned above, so it must run after inflation.
		dialog = showDialog(data);
	}

	/**
	 * Nothing is redrawn when the count is unchanged, even if the devices themselves differ,
	 * unless the list was closed.
	 */
	public void refresh() {
		// On the first call data is still null, so the count check is skipped and control falls
		// through to build the dialog.
		if (data != null && manager != null) {
			String[] list = manager.getDevices();
			if (data.length == list.length && !prompt)
				return;
		}
		// adapter stays null until showDialog has run once. Rebuilding here already re-reads data
		// and rssi, so the assignments below read them again.
		if (adapter == null || prompt) {
			showDeviceList();
			prompt = false;
		}
		data = manager.getDevices();
		rssi = manager.getRssiList();
		// The adapter reads the data and rssi fields directly, so reassigning them and then
		// notifying is enough to redraw the rows.
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * Clearing the reference makes isDialogShowing report false, and setting prompt makes the next
	 * refresh build a new dialog.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			prompt = true;
		}
	}

	/**
	 * The service is bound and searching; the list follows what it finds.
	 */
	public void onServiceReady() {
		scanning = true;
	}

	public void onServiceClosed() {
		scanning = false;
		dismissDialog();
	}

	public void onDeviceDiscovered() {
		refresh();
	}

	public boolean isScanning() {
		return scanning;
	}

	public void checkBluetooth() {
		refresh();
	}

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Unlike dismissDialog, this keeps the reference and leaves prompt unchanged, so a later
	 * refresh can update the closed dialog's list in place without showing it.
	 */
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Creates a fresh adapter over the data and rssi fields and shows a dialog whose view is the
	 * list inflated in showDeviceList. Cancelling with back or an outside touch sets prompt.
	 */
	public Dialog showDialog(String[] data) {
		adapter = new DeviceListAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		final AlertDialog dlg = new AlertDialog.Builder(activity)
				.setTitle(com.sellarel.mcloud.rafy.R.string.bench_device_list)
				.setView(view).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dlg.dismiss();
				prompt = true;
			}
		});
		dlg.show();
		return dlg;
	}

	/**
	 * Row i shows data[i] followed by rssi[i]. The count comes from data alone, so rssi must have
	 * at least as many entries as data.
	 */
	class DeviceListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(
						com.sellarel.mcloud.rafy.R.layout.bench_device_item, null);
			TextView v = (TextView) convertView;
			v.setTextSize(24);
			v.setText(data[position] + " " + rssi[position]);
			return convertView;
		}
	}

	/**
	 * A message with what 0 opens the device whose address is in obj, using the child type carried
	 * in arg1.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				manager.openDeviceWithChild((String) msg.obj, msg.arg1);
			}
		}
	};
}

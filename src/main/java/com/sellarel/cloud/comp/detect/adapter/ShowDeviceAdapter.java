/*
 * Fills a device-picker dialog with one row per device string, each with a connect button; row 0
 * is labelled as the default and its button is disabled. A click splits the entry at '|' into a
 * local name and an address. It stores the address as `selectedDevice`, asks the hosting
 * `MeasureActivity` to connect with a model from `BFactory`, and then dismisses the dialog. The
 * context must be a `MeasureActivity`, or the click throws a `ClassCastException`.
 */
package com.sellarel.cloud.comp.detect.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class ShowDeviceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * This list is public and is filled directly by the caller; entries may have the form
	 * "name|address" or be a bare address.
	 */
	public List<String> devices;
	/**
	 * The fallback label prefix, used for entries without a '|'.
	 */
	private String deviceName;
	private Context context;
	private Dialog dialog;
	/**
	 * Set only inside a click, so it stays null until the user picks a row.
	 */
	private String selectedDevice;
	
	public ShowDeviceAdapter(Context context) {
		this.context = context;
		devices = new ArrayList<String>();
		inflater = LayoutInflater.from(context);
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSelectedDevice() {
		return selectedDevice;
	}

	@Override
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices == null ? null : devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return devices == null ? 0 : position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder = null;
		if (convertView == null) {
			holder = new DeviceViewHolder();
			convertView = inflater.inflate(R.layout.dialog_global_device_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.show_device_name);
			holder.linkView = (TextView) convertView.findViewById(R.id.show_device_link);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}

		String device = devices.get(position);
		StringBuffer deviceBuffer = new StringBuffer();
		if (device.contains("|")) {
			// The label starts with the text before the first '|'.
			deviceBuffer.append(device.subSequence(0, device.indexOf('|')));
		} else {
			deviceBuffer.append(deviceName);
		}
		// Appends the last two ':' parts, joined, when there are at least three;
		// "Scale|AA:BB:CC:DD:EE:FF" is labelled "Scale_EEFF".
		String[] deviceArray = device.split(":");
		if (deviceArray.length > 2) {
			deviceBuffer.append("_");
			deviceBuffer.append(deviceArray[deviceArray.length - 2]);
			deviceBuffer.append(deviceArray[deviceArray.length - 1]);
		}
		// The first row is labelled as the default device, and its button is disabled, grey and
		// shows `not_found`; every other row gets padding spaces and an enabled connect button.
		if (position == 0) {
			deviceBuffer.append(context.getResources().getString(R.string.default_device));
			holder.linkView.setTextColor(context.getResources().getColor(R.color.gray));
			holder.linkView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			holder.linkView.setText(context.getResources().getString(R.string.not_found));
			holder.linkView.setEnabled(false);
		} else {
			deviceBuffer.append("          ");
			holder.linkView.setText(context.getResources().getString(R.string.connection));
			holder.linkView.setEnabled(true);
			holder.linkView.setBackgroundResource(R.drawable.selector_button_group_orange);
			ColorStateList stateList = context.getResources().getColorStateList(R.color.selector_button_textcolor_dialog);
			holder.linkView.setTextColor(stateList);
		}
		holder.nameView.setText(deviceBuffer);
		// A new listener is set on every bind so that it captures the current position; the entry
		// is read again at click time.
		holder.linkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String device = devices.get(position);
				String local;
				// "Scale|AA:BB" splits into local "Scale" and device "AA:BB"; an entry without '|'
				// passes an empty local name.
				if(device.contains("|")){
					String address = device.substring(device.indexOf('|')+1);
					local = device.substring(0, device.indexOf('|'));
					device = address;
				}else {
					local = "";
				}
				selectedDevice = device;
				// The model is looked up from the parent type of the activity's current cloud
				// device combined with the local name.
				int model = BFactory.getChildType(BFactory.getDeviceEnum(((MeasureActivity)context).getMeasureProxy().getCloudDevice().getParentTypeIntValue()), local);
				((MeasureActivity)context).connectDevice(device, model);
				
				// The dialog is optional; it is dismissed only if `setDialog` was called.
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		});
		return convertView;
	}

	private final class DeviceViewHolder {
		private TextView nameView;
		private TextView linkView;
	}

}

package com.sellarel.cloud.base;

import android.os.Message;

import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.java.CloudDevice;

/**
 * A step of MeasureActivity (connect, measure, input, result, playback): the host hands it the
 * device messages (handleDeviceMessage) and the back action (handleBack). A step that plays
 * recordings is a MediaPlayerFragment.
 */
public abstract class MeasureBaseFragment extends BaseFragment {

	public void handleBack() {
	}

	public void handleDeviceMessage(Message msg) {
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeUpdate();
	}

	/** Each time the step comes back to the front. */
	public void onResumeUpdate() {
	}

	public void onClear() {
	}

	/**
	 * Each callback returns early while getContext() is null, so forwarding runs only while
	 * attached. The host must then be a MeasureActivity, or the cast throws.
	 */
	protected void onDeviceConnected(CloudDevice device) {
		if (hasNoContext()) {
			return;
		}
		((MeasureActivity) getContext()).onDeviceConnected();
	}

	protected void onDeviceDisconnected(CloudDevice device) {
		if (hasNoContext()) {
			return;
		}

		((MeasureActivity) getContext()).onDeviceDisconnected();
		((MeasureActivity) getContext()).syncBluetoothState();

	}

	protected void onMeasureStart() {
		if (hasNoContext()) {
			return;
		}
		((MeasureActivity) getContext()).onMeasureStart();
	}

	protected void onMeasureStop() {
		if (hasNoContext()) {
			return;
		}
		((MeasureActivity) getContext()).onMeasureStop();
	}

	// 未依附于Activity时不再转发回调
	private boolean hasNoContext() {
		if (getContext() == null) {
			return true;
		} else {
			return false;
		}
	}

}

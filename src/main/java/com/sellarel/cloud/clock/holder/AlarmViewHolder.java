/*
 * Binds one alarm Clock to a list row: init looks up the time, label, repeat and switch views, and
 * fillFromItem writes the clock's values into them and wires the switch. A click on the switch
 * flips the clock's switch state in memory. When the adapter argument is an AlarmConfig, the click
 * then hands the clock to addOrUpdateClock and shows any non-empty error message as a toast.
 */
package com.sellarel.cloud.clock.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.clock.adapter.AlarmListAdapter;
import com.sellarel.cloud.clock.controller.AlarmConfig;
import com.sellarel.cloud.clock.controller.AlarmErrorCallback;
import com.sellarel.cloud.clock.util.ClockUtil;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.rafy.R;

public class AlarmViewHolder extends BaseViewHolder {

	private TextView timeText;
	private TextView remarkText;
	private TextView repeatText;
	public CheckBox noticeSwitch;
	private Context context;

	public AlarmViewHolder(View convertView, Context context, AlarmListAdapter adapter) {
		super(convertView);
		this.context = context;
	}

	@Override
	public void init(View convertView) {
		timeText = (TextView) convertView.findViewById(R.id.tv_clock_time);
		remarkText = (TextView) convertView.findViewById(R.id.tv_clock_remark);
		repeatText = (TextView) convertView.findViewById(R.id.tv_clock_repeation);
		noticeSwitch = (CheckBox) convertView.findViewById(R.id.cb_new_notice);
	}

	@Override
	public void fillFromItem(Object item, Object adapter) {

		final Clock clock = (Clock) item;
		timeText.setText(clock.getClockTime());
		String repeatutionDesc = ClockUtil.getRepeatDescription(context, Integer.valueOf(clock.getRepetition()));
		repeatText.setText(repeatutionDesc);
		remarkText.setText(clock.getLabel());

		// The listener is replaced on every bind, so a recycled row always acts on the clock it
		// currently shows.
		noticeSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameworkLog.logDebug("health_clock", "current:" + (clock == null ? "object is null" : clock.toString()));
				// The state is flipped first, so the clock handed to addOrUpdateClock already
				// carries the new value.
				clock.setSwitchState(clock.isSwitchState() ? false : true);
				if (adapter != null && adapter instanceof AlarmConfig) {
					((AlarmConfig) adapter).addOrUpdateClock(clock,new AlarmErrorCallback() {
						
						@Override
						public void onError(String amsg) {
							if (!TextUtils.isEmpty(amsg)) {
								ToastUtil.show(context,amsg);
							}
						}
					});

				}
			}
		});
		// setChecked runs after the listener is attached but does not fire an OnClickListener, so
		// restoring the row's state never toggles the clock.
		noticeSwitch.setChecked(clock.isSwitchState());
	}
}

/*
 * Fills one history row from a UseLog whose entity is a FetalMovement, and opens its detail on
 * click. bind caches the FM module controller, then shows the state icon, time, click count,
 * hourly average and duration, and writes the record's UID into uidView. onItemClick takes the UID
 * back out of that view's text, so the detail opened is that of the record bound last.
 */
package com.sellarel.cloud.home.history;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;

/**
 * History row for one FetalMovement record; a click opens the record's detail in the "FM" module.
 */
public class FetalMovementViewHolder extends BaseViewHolder<UseLog> {

	ModuleController module;
	ImageView stateIcon;
	TextView timeView;
	TextView typeView;
	TextView valueView;
	TextView unitOneView;
	TextView rateView;
	TextView unitTwoView;
	TextView durationView;
	TextView uidView;

	public FetalMovementViewHolder(View itemView) {
		super(itemView);
		stateIcon = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		timeView = findTextView(itemView, R.id.tv_measure_time);
		typeView = findTextView(itemView, R.id.tv_measure_type);
		valueView = findTextView(itemView, R.id.tv_measure_value);
		unitOneView = findTextView(itemView, R.id.tv_measure_unit_one);
		rateView = findTextView(itemView, R.id.tv_measure_rate);
		unitTwoView = findTextView(itemView, R.id.tv_measure_unit_two);
		durationView = findTextView(itemView, R.id.tv_measure_duration_time);
		uidView = findTextView(itemView, R.id.tv_measure_uid);
	}

	@Override
	public void bind(UseLog useLog) {
		if (useLog == null || useLog.getEntity() == null) return;
		// Cached after the first successful lookup. While it is null, the icon is skipped and
		// clicks only log.
		if (module == null) module = MeasureFactory.getModuleByKey(DeviceType2.FM.getKey());
		FetalMovement record = (FetalMovement) useLog.getEntity();
		if (module != null) ImageLoader.display(module.getRecordStateResourceUri(record.getAbnormal()), stateIcon);
		setText(timeView, TimeFormatter.formatHourMinute(record.getMeasureTime()));
		setText(typeView, getContext().getString(R.string.lastset_fetal_movement));
		// The main value is the raw click count in "times", and the second slot holds getAvgFetal
		// with a times-per-hour unit.
		setText(valueView, String.valueOf(record.getHmClickCount()));
		setText(unitOneView, getContext().getString(R.string.lastset_unit_times));
		setText(rateView, String.valueOf(record.getAvgFetal()));
		setText(unitTwoView, getContext().getString(R.string.lastset_unit_times_per_hour));
		// A null duration becomes 0 for the formatter, avoiding an unboxing NullPointerException.
		setText(durationView, TimeFormatter.format(record.getMeasureDuration() == null ? 0 : record.getMeasureDuration()));
		uidView.setText(record.getMeasureUID());
	}

	@Override
	public void onItemClick(View view) {
		String uid = uidView.getText().toString();
		if (module != null) {
			module.toSingleDetail(getContext(), uid, false);
		} else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}
	}
}

/*
 * Fills one history row from a UseLog whose entity is a Hemodialysis record, and opens its detail
 * through the HD module on click. bind caches the controller, sets the state icon, time, the
 * record's own name, its weight in kilograms and its UID. onItemClick reads that UID from
 * uidView's text, and only logs when no module was found.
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
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.rafy.R;

/**
 * History row for one Hemodialysis record; a click opens the record's detail in the "HD" module.
 */
public class HemodialysisViewHolder extends BaseViewHolder<UseLog> {

	ModuleController module;
	ImageView stateIcon;
	TextView timeView;
	TextView typeView;
	TextView valueView;
	TextView unitOneView;

	TextView uidView;

	public HemodialysisViewHolder(View itemView) {
		super(itemView);
		stateIcon = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		timeView = findTextView(itemView, R.id.tv_measure_time);
		typeView = findTextView(itemView, R.id.tv_measure_type);
		valueView = findTextView(itemView, R.id.tv_measure_value);
		unitOneView = findTextView(itemView, R.id.tv_measure_unit_one);

		uidView = findTextView(itemView, R.id.tv_measure_uid);
	}

	@Override
	public void bind(UseLog useLog) {
		if (useLog == null || useLog.getEntity() == null) return;
		// Retried on each bind while null; once set, the same controller serves every later bind
		// and the click.
		if (module == null) module = MeasureFactory.getModuleByKey(DeviceType2.HD.getKey());
		Hemodialysis record = (Hemodialysis) useLog.getEntity();
		// a record typed in here has no state until the server gives one: it shows as normal
		if (module != null) ImageLoader.display(module.getRecordStateResourceUri(record.getAbnormal() == null ? 0 : record.getAbnormal()), stateIcon);
		setText(timeView, TimeFormatter.formatHourMinute(record.getMeasureTime()));
		// The label comes from the record's own measure name, not from a string resource as in the
		// fixed-type rows.
		setText(typeView, record.getMeasureName());
		// String.valueOf turns a null value into the text "null" rather than failing.
		setText(valueView, String.valueOf(record.getValue_weight()));
		setText(unitOneView, getContext().getString(R.string.lastset_unit_kg));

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

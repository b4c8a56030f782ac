/*
 * Fills a history row from a urinary production record: a fixed icon, the time, a type label, the
 * amount with its unit, the UID and the tags. A click opens the detail for that UID through the
 * "up" module. The module is cached in a field after the first lookup that finds one.
 */
package com.sellarel.cloud.home.history;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SingleLineTag;

public class UrinaryProductionHolder extends BaseViewHolder<UseLog> {

	ModuleController module;
	ImageView stateImage;
	TextView timeText;
	TextView typeText;
	TextView valueText;
	TextView unitText;
	LinearLayout dataLayout;
	TextView uidText;
	SingleLineTag tagView;

	public UrinaryProductionHolder(View itemView) {
		super(itemView);
		stateImage = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		timeText = findTextView(itemView, R.id.tv_measure_time);
		typeText = findTextView(itemView, R.id.tv_measure_type);
		valueText = findTextView(itemView, R.id.tv_measure_value);
		unitText = findTextView(itemView, R.id.tv_measure_unit_one);
		dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);
		uidText = findTextView(itemView, R.id.tv_measure_uid);
		tagView = (SingleLineTag) itemView.findViewById(R.id.tagv_bs);
	}

	@Override
	public void bind(UseLog data) {
		// A null log or entity leaves the row unchanged.
		if (data == null || data.getEntity() == null) {
			return;
		}

		// The entity is cast without a check, so any entity that is not a UrinaryProduction throws
		// ClassCastException.
		UrinaryProduction up = (UrinaryProduction) data.getEntity();

		ImageLoader.displayResource(R.drawable.jieguo_ic_niaoliang, stateImage);
		setText(timeText, TimeFormatter.formatHourMinute(up.getMeasureTime()));
		setText(typeText, getContext().getString(R.string.urina_up));
		// The amount is turned into text by string concatenation.
		setText(valueText, up.getUrinaryProduction() + "");
		setText(unitText, getContext().getString(R.string.up_unit));
		// The UID is stored here because onItemClick reads it back.
		uidText.setText(up.getMeasureUID());
		tagView.setTags(up.getReadme());
	}

	@Override
	public void onItemClick(View view) {
		String uid = uidText.getText().toString();
		// The module is looked up on the first click and kept. If the lookup returns null, the
		// field stays null and the lookup is tried again on the next click.
		if (module == null) {
			module = MeasureFactory.getModuleByKey("up");
		}

		if (null != module) {
			module.toSingleDetail(getContext(), uid, false);
		} else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}
	}
}

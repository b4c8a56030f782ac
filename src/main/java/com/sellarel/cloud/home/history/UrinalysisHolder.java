/*
 * Fills one history list row from a urinalysis record. It sets the time, the abnormal-state icon,
 * the measure UID, the module name, up to three factor rows with names and values, and a tag line.
 * Each value's colour depends on its factor's state. bind writes the measure UID into uidText, and
 * onItemClick reads it back to open the record's detail through the module registered as "ua".
 */
package com.sellarel.cloud.home.history;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SingleLineTag;

import java.util.List;

public class UrinalysisHolder extends BaseViewHolder<UseLog> {

	ImageView stateImage;
	LinearLayout dataLayout;
	LinearLayout abnormalLayout;
	TextView itemName1;
	TextView itemName2;
	TextView itemName3;
	TextView itemValue1;
	TextView itemValue2;
	TextView itemValue3;
	TextView unitText;
	TextView hintText;
	ImageView rightArrow;
	TextView nameText;
	TextView peeStateText;
	TextView timeText;
	TextView uidText;

	SingleLineTag tagView;

	/**
	 * Each child view is looked up once here and kept in a field for later binds.
	 */
	public UrinalysisHolder(View itemView) {
		super(itemView);
		stateImage = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);
		abnormalLayout = (LinearLayout) itemView
				.findViewById(R.id.ll_moudle_uls);

		itemName1 = findTextView(itemView, R.id.tv_uls_item_name_1);
		itemName2 = findTextView(itemView, R.id.tv_uls_item_name_2);
		itemName3 = findTextView(itemView, R.id.tv_uls_item_name_3);

		itemValue1 = findTextView(itemView, R.id.tv_uls_item_value_1);
		itemValue2 = findTextView(itemView, R.id.tv_uls_item_value_2);
		itemValue3 = findTextView(itemView, R.id.tv_uls_item_value_3);

		unitText = (TextView) itemView.findViewById(R.id.tv_uls_unit);
		hintText = findTextView(itemView, R.id.tv_measure_type_hint);

		rightArrow = (ImageView) itemView.findViewById(R.id.iv_right);

		nameText = findTextView(itemView, com.sellarel.subscribe.R.id.tv_name);
		peeStateText = findTextView(itemView, R.id.tv_pee_state);
		timeText = findTextView(itemView, R.id.tv_measure_time);
		uidText = findTextView(itemView, R.id.tv_measure_uid);
		tagView = (SingleLineTag) itemView.findViewById(R.id.tagv_uri);
	}

	@Override
	public void bind(UseLog data) {
		// A null log or entity leaves the row unchanged.
		if (data == null || data.getEntity() == null) {
			return;
		}

		// The entity is cast without a check, so any entity that is not a Urinalysis throws
		// ClassCastException.
		Urinalysis ul = (Urinalysis) data.getEntity();

		abnormalLayout.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
		setText(timeText, TimeFormatter.formatHourMinute(ul.getMeasureTime()));
		ImageLoader.displayResource(
				UrinalysisModule.requireImageResId(ul.getAbnormal()),
				stateImage);
		// The UID is kept in a view because onItemClick reads it back to open the detail.
		uidText.setText(ul.getMeasureUID());

		// The unit is cleared, since urinalysis rows show no unit.
		setText(unitText, "");
		nameText.setText(R.string.module_urinalysis);

		List<Urinalysis.FactorItem> list = ul.getShowAbnormalList();
		// Up to three rows are filled from the list; unused rows are cleared. With an empty
		// or null list, this return also skips setting the tag line, so both keep their
		// earlier contents.
		if (list == null || list.isEmpty()) {
			return;
		}

		// state 1 is shown in the normal colour, anything else as abnormal
		Urinalysis.FactorItem item1 = list.get(0);
		itemName1.setText(item1.cname);
		itemValue1.setText(item1.display);
		if (item1.state == 1) {
			itemValue1.setTextColor(Color.parseColor("#53607f"));
		} else {
			itemValue1.setTextColor(Color.parseColor("#eb794e"));
		}

		// Rows two and three are filled only when the list is long enough. For example, a list of
		// two items fills rows one and two and blanks row three.
		if (list.size() > 1) {
		Urinalysis.FactorItem item2 = list.get(1);
		itemName2.setText(item2.cname);
		itemValue2.setText(item2.display);
		if (item2.state == 1) {
			itemValue2.setTextColor(Color.parseColor("#53607f"));
		} else {
			itemValue2.setTextColor(Color.parseColor("#eb794e"));
		}
		} else {
			itemName2.setText("");
			itemValue2.setText("");
		}

		if (list.size() > 2) {
		Urinalysis.FactorItem item3 = list.get(2);
		itemName3.setText(item3.cname);
		itemValue3.setText(item3.display);
		if (item3.state == 1) {
			itemValue3.setTextColor(Color.parseColor("#53607f"));
		} else {
			itemValue3.setTextColor(Color.parseColor("#eb794e"));
		}
		} else {
			itemName3.setText("");
			itemValue3.setText("");
		}
		// The tags are set only when the factor list is non-empty, because the earlier return
		// skips this line.
		tagView.setTags(ul.getReadme());
	}

	@Override
	public void onItemClick(View view) {
		// The UID is the one written by the most recent bind.
		String uid = uidText.getText().toString();
		// The module is looked up on every click and is not cached.
		if (MeasureFactory.getModuleByKey("ua") != null) {
			MeasureFactory.getModuleByKey("ua")
					.toSingleDetail(getContext(), uid, false);
		} else {
			// Logs an error when no module is registered under "ua".
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}
	}
}

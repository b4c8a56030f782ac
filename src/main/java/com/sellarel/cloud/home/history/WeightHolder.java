/*
 * Fills a history row from a weight record. The state icon is chosen by the "weight" module from
 * the abnormal value. Column one shows the weight in kg, and column three shows BMI when it is
 * positive. The row also sets the time, the UID and the tags. The module is fetched on the first
 * bind and kept; onItemClick uses it with the UID that bind stored, and logs an error instead when
 * no module is held.
 */
package com.sellarel.cloud.home.history;

import android.graphics.Color;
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
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SingleLineTag;

public class WeightHolder extends BaseViewHolder<UseLog> {


	ModuleController<?> module;
	ImageView stateImage;
	LinearLayout  dataLayout;
	LinearLayout abnormalLayout;
	TextView itemName1;
	TextView itemName2;
	TextView itemName3;
	TextView itemValue1;
	TextView itemValue2;
	TextView itemValue3;
	TextView unitText;
	ImageView rightArrow;
	TextView uidText, timeText;
	SingleLineTag tagView;

	public WeightHolder(View itemView) {
		super(itemView);

		stateImage = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);
		
		abnormalLayout = (LinearLayout) itemView.findViewById(R.id.ll_moudle_uls);
		itemName1 = findTextView(itemView, R.id.tv_uls_item_name_1);
		itemName2 = findTextView(itemView, R.id.tv_uls_item_name_2);
		itemName3 = findTextView(itemView, R.id.tv_uls_item_name_3);
		itemValue1 = findTextView(itemView, R.id.tv_uls_item_value_1);
		itemValue2 = findTextView(itemView, R.id.tv_uls_item_value_2);
		itemValue3 = findTextView(itemView, R.id.tv_uls_item_value_3);
		unitText = (TextView) itemView.findViewById(R.id.tv_uls_unit);
		rightArrow = (ImageView) itemView.findViewById(R.id.iv_right);
		uidText = findTextView(itemView, R.id.tv_measure_uid);
		timeText = findTextView(itemView, R.id.tv_measure_time);
		tagView = (SingleLineTag) itemView.findViewById(R.id.tagv_weight);

	}

	@Override
	public void bind(UseLog data) {
		// A null log or entity leaves the row unchanged.
		if (data == null || data.getEntity() == null) {
			return;
		}
		// The module is looked up on the first bind and kept for later binds and for clicks.
		if (module == null) {
			module = MeasureFactory
					.getModuleByKey("weight");
		}

		WeightEntity weightEntity = (WeightEntity) data.getEntity();

		// The module maps the record's abnormal value to the resource id of the state icon.
		ImageLoader.displayResource(
				module.getRecordStateResourceId(weightEntity.getAbnormal().intValue()),
				stateImage);
		
		// Columns two and three are reset to blanks, and all three values to the normal colour, so
		// nothing from an earlier bind remains.
		setText(itemName2, "  ");
		setText(itemName3, "  ");
		setText(itemValue2, "  ");
		setText(itemValue3, "  ");
		itemValue1.setTextColor(Color.parseColor("#53607f"));
		itemValue2.setTextColor(Color.parseColor("#53607f"));
		itemValue3.setTextColor(Color.parseColor("#53607f"));
		setText(itemName1, "体重体脂");
		uidText.setText(weightEntity.getMeasureUID());

		// BMI fills column three only when it is positive. Otherwise the arrow is hidden.
		if(weightEntity.getBMI()!=null && weightEntity.getBMI() > 0){
			// With a positive BMI, the arrow is hidden when isInfoAllNUll is true. For example,
			// BMI 22.5 with that check false shows the arrow and puts "BMI" and "22.5" in column
			// three. A null or zero BMI hides the arrow and leaves column three blank.
			if(weightEntity.isInfoAllNUll()){
				rightArrow.setVisibility(View.INVISIBLE);
			}else{
				rightArrow.setVisibility(View.VISIBLE);
			}
			setText(itemName3, "BMI");
			setText(itemValue3, weightEntity.getBMI() + "");
		}else{
			rightArrow.setVisibility(View.INVISIBLE);
		}
		setText(timeText, TimeFormatter.formatHourMinute(weightEntity.getMeasureTime()));
		// The weight is turned into text by string concatenation, and the unit is always "kg".
		setText(itemValue1, weightEntity.getWeight() + "");
		setText(unitText, "kg");
		
		tagView.setTags(weightEntity.getReadme());

	}


	@Override
	public void onItemClick(View view) {
		// The UID is the one written by the most recent bind.
		String uid = uidText.getText().toString();
		if(module != null){
			module.toSingleDetail(getContext(), uid, false);
		}else{
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}
	}
}

/*
 * Binds a BloodSugar record to a generic measurement card. The card shows the value, the resolved
 * state text, a formatted date and time, the fixed blood sugar label, the mmol unit and the blood
 * sugar icon. A record that belongs to a contact person gets no click action. Any other record
 * opens its single-record detail through the blood sugar module from DefaultModuleManager, keyed
 * by the record's measure UID. View ids come from several R classes, so the card layout must
 * define every one of them.
 */
package com.sellarel.cloud.measure.bloodsugar.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.profile.R;

public class BloodSugarItemHolder extends BaseViewHolder {

	public TextView valueText;
	public TextView measureTimeText;
	public TextView measureTypeText;
	public TextView unitText;
	public TextView stateText;
	private ImageView resultIcon;
	private View itemView;
	private Context context;

	/**
	 * The context is passed in explicitly. It resolves strings and is also the context from which
	 * the detail screen is opened.
	 */
	public BloodSugarItemHolder(View itemView, Context context) {
		super(itemView);
		this.itemView = itemView;
		this.context = context;
	}

	@Override
	public void init(View view) {
		valueText = (TextView) view.findViewById(R.id.tv_value);
		measureTimeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_time);
		measureTypeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_type);
		unitText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_unit);
		resultIcon = (ImageView) view.findViewById(com.sellarel.mcloud.rafy.R.id.iv_result_icon);
		stateText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_state);
	}

	@Override
	public void fillFromItem(Object item) {
		final BloodSugar bloodSugar = (BloodSugar) item;
		valueText.setText(bloodSugar.getSugarDisplay());
		// The state display value is a resource id, and here it is turned into text before being
		// set.
		stateText.setText(context.getResources().getString(bloodSugar.getMeasureStateDisplay()));
		measureTimeText.setText(DateUtils.formatDateTime(bloodSugar.getMeasureTime()));
		measureTypeText.setText(com.sellarel.mcloud.rafy.R.string.blood_sugar);
		unitText.setText(context.getString(com.sellarel.mcloud.rafy.R.string.bs_unit_mmol));
		resultIcon.setImageResource(com.sellarel.mcloud.rafy.R.drawable.home_ic_blood_sugar);
		// The listener is reset on every bind. Null clears a listener left on a recycled row, and
		// otherwise a new listener is attached for this record.
		if (bloodSugar.getBelongContactPerson() != null) {
			itemView.setOnClickListener(null);
		}else{
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// bloodSugar is final so the anonymous listener can capture it. The module is
					// looked up when the card is clicked, not when it is bound.
					DefaultModuleManager.getInstance().getModuleByType(DeviceType2.BS).toSingleDetail(context, bloodSugar.getMeasureUID(), false);
				}
			});
		}
		
	}
}

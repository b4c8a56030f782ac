/*
 * Binds one grid tile to a module controller and handles its clicks. The icon shows the
 * controller's generation drawable. A debounced icon click is routed by the controller's name: the
 * add tile opens device settings, a placeholder closes the activity, a non-public module shows a
 * wait toast, and any other module starts a measurement. A click on the cell outside the icon only
 * finishes the activity, so the context must be an `Activity`.
 */
package com.sellarel.cloud.comp.detect.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.setting.SettingManagerDeviceActivity;
import com.sellarel.mcloud.util.ClickDebouncer;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

public class EquipmentHolder extends BaseViewHolder {
	
	private ImageView icon;
	
	private Context context;
	private ContactPerson person;
	private View container;
	
	public EquipmentHolder(View itemView, ContactPerson person) {
		super(itemView);
		container=itemView;
		this.person=person;
		context=itemView.getContext();
	}

	@Override
	public void init(View view) {
		icon=(ImageView) view.findViewById(R.id.equipment_icon);
	}
	
	@Override
	public void fillFromItem(Object o){
		final ModuleController ctr=(ModuleController)o;
		
		icon.setImageResource(ctr.getGenerationDrawable());
		
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Repeated clicks on the same view id in quick succession are dropped, so a double
				// tap launches only once.
				if(ClickDebouncer.isRapidClick(v.getId())){
					return;
				}
				
				// Special tiles are detected by comparing names with localized strings, so a real
				// module whose name equals either string would be routed the same way.
				if(TextUtils.equals(ctr.getName(), context.getString(R.string.action_add))){
					openDeviceSettings();
				}else if(TextUtils.equals(ctr.getName(), context.getString(R.string.place_holder))){
					((Activity)context).finish();
				}else {
					// Non-public modules only show a wait toast and never launch a measurement.
					if(!ctr.isPublic()){
						ToastUtil.show(context, context.getString(R.string.wait));
						return ;
					}
					startMeasure(ctr);
				}
				
			}
		});
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		
	}
	
	// 打开设备设置
		private void openDeviceSettings() {
			Intent intent = new Intent();

			intent.setClass(context, SettingManagerDeviceActivity.class);
			context.startActivity(intent);
		}

		/**
		 * The contact is selected on the proxy before launch; the hosting activity is closed after
		 * the measurement screen starts.
		 */
		private void startMeasure(ModuleController<?> ctr) {
			MeasureProxy<?> proxy = ctr.getMeasureFragmentProxy();
			if (person != null) proxy.selectContact(person);
			MeasureActivity.launch(context, proxy);
			((Activity)context).finish();
		}
	
	
}

/*
 * Backs a ListView with a list of module controllers, one row per module. getView inflates a row
 * only when no recycled view is passed in, and keeps an ItemHolder in the row's tag so bindView
 * can refill it. ItemHolder.fillFromItem sets the value text from the module's cached model when
 * that model is a StatisticsSource, shows the undocumented tag for modules that are not public,
 * and picks the name and icon, with a fixed name and icon for the ear temperature module.
 */
package com.sellarel.cloud.datacenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class DataCenterEntranceAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Starts empty and is never null, because setItems swaps null for a new list; getCount and
	 * getItem read it directly.
	 */
	private List<ModuleController<?>> items = new ArrayList<>();

	public DataCenterEntranceAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Null sets a new empty list instead of storing null, so getCount never sees null. A
	 * non-null list is kept by reference, so later changes by the caller appear on the next
	 * refresh.
	 */
	public void setItems(List<ModuleController<?>> items) {
		if (items == null) {
			this.items = new ArrayList<>();
		} else {
			this.items = items;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no range check, so List.get throws for a position outside 0..getCount()-1.
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries an ItemHolder tag from createItemView, so only new rows
		// are inflated; every row is rebound below.
		if (convertView == null) {
			convertView = createItemView(0, position);
		}
		bindView(convertView, getItem(position));
		return convertView;
	}

	private View createItemView(int type, int position) {
		View itemView = LayoutInflater.from(context).inflate(
                R.layout.list_item_records_page, null);

		// bindView casts this tag back to ItemHolder, so every view passed to bindView must have
		// been built here.
		itemView.setTag(new ItemHolder(itemView));
		return itemView;
	}

	public void bindView(View itemView, Object item) {
		if (itemView == null) {
			return;
		}
		BaseViewHolder holder = (ItemHolder) itemView.getTag();
		holder.fillFromItem(item);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id moves to another module when the list changes.
		return position;
	}

	/**
	 * Caches the row's four views so that rebinding a row does not search its view tree again.
	 */
	protected class ItemHolder extends BaseViewHolder {

		private ImageView icon;
		private TextView name;
        private TextView nerValue;
        private TextView undocumentedTag;


		public ItemHolder(View view) {
			super(view);
		}

		@Override
		public void init(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_module);
			name = (TextView) view.findViewById(R.id.tv_module_name);
            undocumentedTag = (TextView) view.findViewById(R.id.tv_undocumented);
            nerValue = (TextView) view.findViewById(R.id.tv_ner_val);

		}

		@SuppressLint("NewApi")
		@Override
		public void fillFromItem(Object item) {
			super.fillFromItem(item);
			if (item == null) {
				return;
			}
			ModuleController<?> controller = (ModuleController<?>) item;

			// Both branches set the text, so a recycled row never keeps the value of the module it
			// showed before.
			if (((CacheController)controller .getCacheController()).getModel() instanceof StatisticsSource) {
				StatisticsSource statisticsSource=(StatisticsSource) (((CacheController)controller .getCacheController()).getModel());
				String nearVal =statisticsSource.nearVal();
                nerValue.setText(nearVal);
			}else{
                nerValue.setText("");
            }

            // The fragment's click handler opens only public modules, and those rows hide the tag.
            undocumentedTag.setVisibility(controller.isPublic() ? View.GONE : View.VISIBLE);

			String displayName = controller.getName();
			// The ear temperature module gets a fixed string and icon in place of its own name and
			// drawable.
			if(controller instanceof EarTemperatureModule){
				displayName = context.getString(R.string.body_temperature);
				icon.setImageResource(R.drawable.record_ic_temperature);
			}else{
                icon.setImageResource(controller.getDisplayDrawable());
			}
			name.setText(displayName);
		}
	}

}

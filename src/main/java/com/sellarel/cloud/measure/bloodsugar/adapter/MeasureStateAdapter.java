/*
 * Shows measurement state items as single text rows, each displaying its item's label. getView
 * reuses a recycled row when one is given; otherwise it inflates a new row and stores a
 * MeasureStateViewHolder in the view tag. Binding reads that holder back from the tag and fills
 * it, so every row view must carry one.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarConfigDialog.MeasureStateItem;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class MeasureStateAdapter extends BaseAdapter {

	private List<MeasureStateItem> items;
	private Context context;

	public MeasureStateAdapter(Context context, List<MeasureStateItem> items) {
		// The list is kept by reference, not copied, so the counts and items always reflect its
		// current contents.
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = createView();
		} else {
			view = convertView;
		}
		bindView(view, getItem(position));
		return view;
	}

	private View createView() {
		View view = null;
		view = LayoutInflater.from(context).inflate(R.layout.list_item_measure_state_configuration, null);
		view.setTag(new MeasureStateViewHolder(view));
		return view;
	}

	private void bindView(View view, Object object) {
		MeasureStateViewHolder holder = (MeasureStateViewHolder) view.getTag();
		holder.fillFromItem(object);
	}

	public class MeasureStateViewHolder extends BaseViewHolder {

		public TextView stateView;

		public MeasureStateViewHolder(View view) {
			super(view);
		}

		@Override
		public void init(View parentView) {
			// The view ID comes from the com.sellarel.subscribe R class while the layout comes from
			// this module's R. The layout must contain that ID, or stateView stays null.
			stateView = (TextView) parentView.findViewById(com.sellarel.subscribe.R.id.tv_state);
		}

		@Override
		public void fillFromItem(Object object) {
			// The object must be a MeasureStateItem; anything else throws ClassCastException here.
			MeasureStateItem item = (MeasureStateItem) object;
			stateView.setText(item.getLabel());
		}

	}

}

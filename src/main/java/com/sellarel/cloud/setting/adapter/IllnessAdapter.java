/*
 * Feeds a list of QAHealth records into an AdapterView, one row per record. getView reuses a
 * recycled row when one is passed in. Otherwise it inflates list_item_illness and stores an
 * IllnessViewHolder in the row's tag. Binding reads that tag back and lets the holder fill the row
 * from the record.
 */
package com.sellarel.cloud.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.setting.viewholder.IllnessViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class IllnessAdapter extends BaseAdapter {

	private Context context;
	private List<QAHealth> items;

	public IllnessAdapter(Context context, List<QAHealth> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// items must be non-null, because the count comes straight from its size.
		return items.size();
	}

	/*
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when records are added or removed.
		return position;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// The tag set in createItemView travels with a recycled row, so only new rows pay for
		// inflation and view lookups.
		if (v == null) {
			v = createItemView();
		}

		bindItemView(v, getItem(position));

		return v;
	}

	private View createItemView() {
		// Inflated with no parent, so the layout's root params are not applied until the list
		// attaches the row.
		final View view = LayoutInflater.from(context).inflate(R.layout.list_item_illness, null);
		final IllnessViewHolder ivh = new IllnessViewHolder(view);

		view.setTag(ivh);
		return view;
	}

	private void bindItemView(View view, Object item) {
		// Every row must come from createItemView, because the cast relies on the tag holding an
		// IllnessViewHolder.
		IllnessViewHolder ivh = (IllnessViewHolder) view.getTag();
		ivh.fillFromItem(item);
	}

}

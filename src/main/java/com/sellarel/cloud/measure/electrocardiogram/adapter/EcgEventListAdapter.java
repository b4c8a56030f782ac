/*
 * Feeds a ListView with ECG event entries, where each row shows a combined feel/type label, a gray
 * time text and a warning flag. Row views are reused through a holder stored as the view tag.
 * setEvents swaps the backing list and tells attached lists to refresh. The list must be non-null
 * because the count and item lookups read it directly.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter.TypeAndTime;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;

public class EcgEventListAdapter extends BaseAdapter {
	private ArrayList<TypeAndTime> events = null;
	private Context context;
	private String ecgType;
	
	public EcgEventListAdapter(Context context, ArrayList<TypeAndTime> events) {
		this.context = context;
		this.events = events;
		// Reads the controller singleton's fetch description once, at construction time.
		ecgType = EcgMeasureController.getInstance().getFetchDescription();
	}

	public void setEvents(ArrayList<TypeAndTime> events) {
		this.events = events;
		notifyDataSetChanged();
		// After the reference is swapped, signals both a content change and that the previous data
		// is no longer valid.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventItemHolder holder;
		// A new row inflates the layout and caches its four views in a holder; a recycled row
		// takes the holder back from its tag.
		if (convertView == null) {
			holder = new EventItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.event_list_item, null);
			holder.readyText = (TextView) convertView.findViewById(R.id.eready);
			holder.nameText = (TextView) convertView.findViewById(R.id.ename);
			holder.timeText = (TextView) convertView.findViewById(R.id.etime);
			holder.flagImage = (ImageView) convertView.findViewById(R.id.eimg);
			convertView.setTag(holder);
		} else {
			holder = (EventItemHolder) convertView.getTag();
		}
		// With no events the row shows dashes and hides both the ready text and the flag.
		if (events.size() == 0) {
			holder.readyText.setVisibility(View.INVISIBLE);
			holder.nameText.setText("--");
			holder.timeText.setText("--");
			holder.flagImage.setVisibility(View.INVISIBLE);
		} else {
			TypeAndTime type_time = (TypeAndTime) getItem(position);
			// This description text is always replaced by one of the three branches below.
			holder.nameText.setText(type_time.getDescription());
			// Feel and type text are joined with a comma when both are present; e.g. feel "A" and
			// type "B" give "A,B". An empty feel shows the type alone, even if that is also empty.
			if (TextUtils.isEmpty(type_time.getFeelText())) {
				holder.nameText.setText(type_time.getTypeText());
			} else if (TextUtils.isEmpty(type_time.getTypeText())) {
				holder.nameText.setText(type_time.getFeelText());
			} else {
				holder.nameText.setText(type_time.getFeelText() + "," + type_time.getTypeText());
			}
			holder.timeText.setText(type_time.getTimeText());
			holder.timeText.setTextColor(Color.GRAY);
			// The flag uses INVISIBLE rather than GONE, so it keeps its space in the row; the
			// ready text, by contrast, is set GONE and takes no space.
			if (type_time.checkWarning()) {
				holder.flagImage.setVisibility(View.VISIBLE);
			} else {
				holder.flagImage.setVisibility(View.INVISIBLE);
			}
			holder.readyText.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs once per inflated row.
	 */
	static final class EventItemHolder {
		TextView readyText;
		TextView nameText;
		TextView timeText;
		ImageView flagImage;
	}
}

package com.sellarel.cloud.measure.urinaproduction.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;

import java.util.List;

/**
 * One day of the urine-volume history: the day and its total, then each record of the day (time
 * and volume). A long press on a record asks the delete listener to delete it.
 */
public class UpListItem {

	/** Told which record (a UrinaryProduction) the user wants to delete. */
	public interface UrinaryProductionDeleteListener {
		void onDelete(Object data);
	}

	private final LinearLayout view;

	public UpListItem(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setTag(this);
	}

	public View getView() {
		return view;
	}

	/** The day's total (its measureUID starts with yyyyMMdd) and the day's records. */
	public void bind(UrinaryProduction day, List<UrinaryProduction> records, final UrinaryProductionDeleteListener listener) {
		view.removeAllViews();
		String uid = day.getMeasureUID();
		addRow(uid.substring(0, 4) + "-" + uid.substring(4, 6) + "-" + uid.substring(6, 8) + "  " + day.getUrinaryProduction() + " ml");
		for (final UrinaryProduction record : records) {
			String time = record.getMeasureUID().substring(8, 10) + ":" + record.getMeasureUID().substring(10, 12);
			TextView row = addRow("    " + time + "  " + record.getUrinaryProduction() + " ml");
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onDelete(record);
					}
					return true;
				}
			});
		}
	}

	private TextView addRow(String text) {
		TextView row = new TextView(view.getContext());
		row.setText(text);
		view.addView(row);
		return row;
	}
}

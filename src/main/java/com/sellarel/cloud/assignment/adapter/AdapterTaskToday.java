/*
 * Shows a list of Assignment rows. getView reuses a row or inflates a new one, and keeps the row's
 * child views in a TaskViewHolder stored as the row tag. It hides the divider on the last row and
 * hands the item to bindAssignment. The holder fills in the name, icon, tip and a progress count,
 * hides the count for a fixed set of type and subtype values, cuts long tips after layout, and
 * picks text colors by finished state. The row count and every item come from the assignments
 * list.
 */
package com.sellarel.cloud.assignment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterTaskToday extends BaseAdapter {
	/**
	 * Backs getCount and getItem; it starts empty, so the adapter reports zero rows until the list
	 * holds entries.
	 */
	private List<Assignment> assignments = new ArrayList<Assignment>();
	private Context context;

	public AdapterTaskToday(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return assignments.size();
	}

	@Override
	public Object getItem(int position) {
		return assignments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position rather than the
		// assignment it shows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a fresh inflation builds a holder; a recycled convertView already carries one in
		// its tag, which the cast below relies on.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_today_task, null);
			convertView.setTag(new TaskViewHolder(convertView));
		}

		View divider = convertView.findViewById(R.id.divider);
		// The last row hides its divider, and every other row shows it explicitly, because a
		// recycled view may come from a former last row whose divider is gone.
		if (position == (getCount() - 1)) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}

		((TaskViewHolder) convertView.getTag()).bindAssignment(getItem(position));

		return convertView;
	}

	/**
	 * Holds the child views of one row so that binding skips repeated findViewById lookups; as an
	 * inner class it uses the adapter's context for icons and colors.
	 */
	private class TaskViewHolder {

		private ImageView picView;
		private TextView nameView;
		private TextView tipView;
		private TextView countView;
		private LinearLayout itemLayout;
		private View divider;

		private TaskViewHolder(View view) {
			initViews(view);
		}

		private void initViews(View v) {
			picView = (ImageView) v.findViewById(R.id.iv_task_pic);
			nameView = (TextView) v.findViewById(R.id.tv_task_name);
			countView = (TextView) v.findViewById(R.id.tv_task_count);
			tipView = (TextView) v.findViewById(R.id.tv_task_content);
			itemLayout = (LinearLayout) v.findViewById(R.id.ll_list_item_preg_today_task);
			divider = v.findViewById(R.id.divider);
		}

		/**
		 * Null or non-Assignment data leaves the row untouched, so a recycled view keeps whatever
		 * it showed before.
		 */
		private void bindAssignment(final Object data) {
			if (data != null && data instanceof Assignment) {
				final Assignment item = (Assignment) data;
				// Rows whose subType is pregend, dispensing, dose, up or df, or whose type is ask
				// or visit, hide the count, and all others show it. Visibility is set on every
				// bind because rows are reused.
				if (TextUtils.equals(item.getSubType(), "pregend")
						|| TextUtils.equals(item.getSubType(), "dispensing")
						|| TextUtils.equals(item.getSubType(), "dose")
						|| TextUtils.equals(item.getType(), "ask")
						|| TextUtils.equals(item.getSubType(), "up")
						||TextUtils.equals(item.getType(), "visit")
						||TextUtils.equals(item.getSubType(), "df")) {
					countView.setVisibility(View.GONE);
				} else {
					countView.setVisibility(View.VISIBLE);

				}
				nameView.setText(item.getName());
				// Progress 3 with total 5 shows as 3/5; the text is set even when the count is
				// hidden.
				countView.setText(item.getProgress() + "/" + item.getProgressTotal());
				final String tip = item.getTip();
				tipView.setText(tip);
				// Once laid out, cut the tip to two lines with an ellipsis
				tipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						// The line count is only known after layout. Removing the listener first
						// makes it run once for this bind.
						tipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int lineCount = tipView.getLineCount();
						if(lineCount>2){
							try {
								// getLineEnd(1) is the offset just past the second line, since line
								// indexes start at 0. Dropping one char and adding "..." means a
								// second line ending at offset 60 gives the first 59 chars plus
								// "...". Any exception leaves the full tip in place.
								int lineEnd = tipView.getLayout().getLineEnd(1);
								String text=tip.subSequence(0, lineEnd-1)+"...";
								tipView.setText(text);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
				});
				picView.setImageResource(item.getIconResourceId(context));

				// Both branches set all three text colors, so a reused row never keeps the colors
				// of its previous item.
				if (item.isFinished()) {
					applyFinishedColors();
				} else {
					applyNormalColors();
					item.getPrior();
				}

			}

		}

		public void applyFinishedColors() {
			nameView.setTextColor(context.getResources().getColor(R.color.task_finish_color));
			countView.setTextColor(context.getResources().getColor(R.color.task_finish_color));
			tipView.setTextColor(context.getResources().getColor(R.color.task_finish_color));
		}

		public void applyNormalColors() {
			nameView.setTextColor(context.getResources().getColor(R.color.bg_black));
			countView.setTextColor(context.getResources().getColor(R.color.bg_black));
			tipView.setTextColor(context.getResources().getColor(R.color.task_normal_color));
		}
	}

}

/*
 * Builds the blood-sugar table and builds a fresh row for every row it shows. The constructor puts
 * a header row of meal-period names into the head scroll view. setMonthData stores a month's day
 * maps under a tag kept in sorted order, and getCount and getItem walk the tags to turn a flat
 * position into a month and a day. getView makes a yyyy-MM cell for day 0, and otherwise a day
 * cell plus one cell per period from that day's map, in mg/dL unless the unit switch is on. As an
 * Observer, update only refreshes the list.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.util.MealTimeHelper;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.widget.CustomHorizalScrollView;
import com.sellarel.mcloud.rafy.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The blood sugar table: the loaded months in time order, each a month row and a row per day with
 * the first reading of each of the eight meal periods. A tag names each month: yyyyMM and its
 * number of days. Abnormal readings show in the abnormal colour; a reading opens its detail.
 */
public class BloodSugarTableAdapter extends BaseAdapter implements Observer {

	/**
	 * Column order; index i also picks the header text through MealTimeHelper, and each name ends
	 * the keys looked up in a day's map.
	 */
	private static final String[] PERIODS = { "before_dawn", "before_breakfast", "after_breakfast", "before_lunch",
			"after_lunch", "before_dinner", "after_dinner", "before_sleep" };

	private final Context context;
	/**
	 * Each tag is yyyyMM followed by the day count, which is always two digits, so string order is
	 * month order.
	 */
	private final LinkedList<String> monthTags = new LinkedList<String>();
	/**
	 * Keyed by tag; each list holds one map per day with data, whose name_statistic_date entry
	 * gives its day number.
	 */
	private final Map<String, List<Map<String, String>>> monthDataMap = new HashMap<String, List<Map<String, String>>>();
	private boolean unitSwitchOn;

	public BloodSugarTableAdapter(Context context, ViewGroup headLayout) {
		this.context = context;
		CustomHorizalScrollView head = (CustomHorizalScrollView) headLayout.findViewById(R.id.horizontalScrollView1);
		// Cleared first, so building again on the same head does not stack a second header.
		head.removeAllViews();
		LinearLayout titles = newRow();
		// Empty corner cell above the day column.
		titles.addView(newCell(""));
		for (int i = 0; i < PERIODS.length; i++) {
			titles.addView(newCell(context.getString(MealTimeHelper.getMealTimeResId(i))));
		}
		head.addView(titles);
	}

	/** True shows mmol/L as stored, false mg/dL. */
	public void setUnitSwitchOn(boolean unitSwitchOn) {
		this.unitSwitchOn = unitSwitchOn;
	}

	/** Keeps the days of the month that millis falls in. */
	public void setMonthData(List<Map<String, String>> data, long millis) {
		// The yyyyMM part of formatYYYYMMDD plus that month's day count, so a 31-day month gives
		// yyyyMM31.
		String tag = DateUtils.formatYYYYMMDD(millis).substring(0, 6) + DateUtils.getDaysOfMonth(millis);
		if (!monthTags.contains(tag)) {
			int index = 0;
			// Stops at the first tag that is not smaller, keeping monthTags ascending; a tag
			// already present only has its data replaced.
			while (index < monthTags.size() && monthTags.get(index).compareTo(tag) < 0) {
				index++;
			}
			monthTags.add(index, tag);
		}
		monthDataMap.put(tag, data);
		notifyDataSetChanged();
	}

	public LinkedList<String> getMonthTags() {
		return monthTags;
	}

	public Map<String, List<Map<String, String>>> getMonthDataMap() {
		return monthDataMap;
	}

	/** The first day of the earliest month loaded, now without months. */
	public long getEarliestTime() {
		// Now, when no months are loaded.
		if (monthTags.isEmpty()) {
			return System.currentTimeMillis();
		}
		String tag = monthTags.getFirst();
		Calendar calendar = Calendar.getInstance();
		// Calendar.set keeps the current hour, minute, second and millisecond, so the result is
		// this time of day on the 1st, not midnight.
		calendar.set(Integer.parseInt(tag.substring(0, 4)), Integer.parseInt(tag.substring(4, 6)) - 1, 1);
		return calendar.getTimeInMillis();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (String tag : monthTags) {
			// Each month gives one month row plus one row per day, so a 31-day month takes 32
			// rows.
			count += Integer.parseInt(tag.substring(6)) + 1;
		}
		return count;
	}

	/** The tag and day (0 for the month row) of a position. */
	@Override
	public Object getItem(int position) {
		// Subtracts each month's row count until position falls inside one; with months of 31 and
		// 30 days, position 40 skips 32 rows and gives day 8 of the second month.
		for (String tag : monthTags) {
			int rows = Integer.parseInt(tag.substring(6)) + 1;
			if (position < rows) {
				return new Object[] { tag, position };
			}
			position -= rows;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used; every call builds a new row.
		Object[] item = (Object[]) getItem(position);
		String tag = (String) item[0];
		int day = (Integer) item[1];
		LinearLayout row = newRow();
		if (day == 0) {
			row.addView(newCell(tag.substring(0, 4) + "-" + tag.substring(4, 6)));
			return row;
		}
		row.addView(newCell(String.format(Locale.US, "%02d", day)));
		Map<String, String> values = findDay(monthDataMap.get(tag), day);
		for (String period : PERIODS) {
			// A day without a map leaves every cell empty; a map without this period gives null,
			// which also shows empty.
			String sugar = values == null ? "" : values.get("name_statistic_" + period);
			// mmol/L times 18 rounded to whole mg/dL, so 5.6 gives 100.8 and shows 101; with the
			// switch on, the stored text shows unchanged.
			TextView cell = newCell(sugar == null || sugar.isEmpty() || unitSwitchOn ? sugar
					: String.format(Locale.US, "%.0f", Float.parseFloat(sugar) * 18));
			if (sugar != null && !sugar.isEmpty()) {
				String abnormal = values.get("abnormalname_statistic_" + period);
				cell.setTextColor(context.getResources().getColor(
						"4".equals(abnormal) ? R.color.normal_color : R.color.abnormal_color));
				// Final copy, so the click opens this cell's reading.
				final String measureUID = values.get("measureUIDname_statistic_" + period);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MeasureFactory.getModuleByType(DeviceType2.BS).toSingleDetail(context, measureUID, false);
					}
				});
			}
			row.addView(cell);
		}
		return row;
	}

	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}

	private Map<String, String> findDay(List<Map<String, String>> days, int day) {
		if (days != null) {
			for (Map<String, String> values : days) {
				// A map without the date key makes Integer.parseInt throw NumberFormatException.
				if (Integer.parseInt(values.get("name_statistic_date")) == day) {
					return values;
				}
			}
		}
		return null;
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}

	private TextView newCell(String text) {
		TextView cell = new TextView(context);
		cell.setText(text);
		// 56 dp in pixels, the same for header and row cells, so the columns line up.
		cell.setMinWidth((int) (56 * context.getResources().getDisplayMetrics().density));
		return cell;
	}
}

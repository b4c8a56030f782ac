package com.sellarel.cloud.datacenter.statistics;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One statistics page of a data centre: the current account's records of the last dayCount days
 * (argument "bundle_offset"), counted per state in a bar and a table, with the highest and lowest
 * record in the view the subclass makes. E is the record type, S the cache that sums them up.
 */
public abstract class StatisticsFragment<E, S extends EntitySource<E>> extends BaseFragment {

	protected Account account;
	protected int dayCount;
	protected E maxRecord;
	protected E minRecord;
	/** Chart colour and name of each state. */
	protected final SparseIntArray stateColors = new SparseIntArray();
	protected final SparseArray<String> stateNames = new SparseArray<>();
	/** Normal or abnormal colour of each state; the abnormal colour marks the state as abnormal. */
	protected final SparseIntArray highlightColors = new SparseIntArray();

	protected View beforeEatLayout, afterEatLayout, maxLayout, minLayout;
	protected TextView beforeEatEmptyText, afterEatEmptyText;
	protected LinearLayout beforeEatChartView, afterEatChartView;
	protected TableLayout beforeEatTableView, afterEatTableView;

	private TextView titleText;
	private FrameLayout detailFrame;
	private S source;
	private long end;
	private long totalCount;
	private long abnormalCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dayCount = getArguments() == null ? 7 : getArguments().getInt("bundle_offset", 7);
		account = AccountProxy.getInstance().getCurrentAccount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statistics, container, false);
		titleText = (TextView) view.findViewById(R.id.stat_title);
		beforeEatLayout = view.findViewById(R.id.stat_before_eat);
		beforeEatChartView = (LinearLayout) view.findViewById(R.id.stat_before_eat_chart);
		beforeEatTableView = (TableLayout) view.findViewById(R.id.stat_before_eat_table);
		beforeEatEmptyText = (TextView) view.findViewById(R.id.stat_before_eat_empty);
		afterEatLayout = view.findViewById(R.id.stat_after_eat);
		afterEatChartView = (LinearLayout) view.findViewById(R.id.stat_after_eat_chart);
		afterEatTableView = (TableLayout) view.findViewById(R.id.stat_after_eat_table);
		afterEatEmptyText = (TextView) view.findViewById(R.id.stat_after_eat_empty);
		maxLayout = view.findViewById(R.id.stat_max_label);
		minLayout = view.findViewById(R.id.stat_min_label);
		detailFrame = (FrameLayout) view.findViewById(R.id.stat_detail);
		initStateColors();
		refresh();
		return view;
	}

	/** Reads the window again and fills the page; does nothing before the view exists. */
	public void refresh() {
		if (titleText == null) {
			return;
		}
		source = getEntitySource();
		end = System.currentTimeMillis() / 1000;
		maxRecord = source.queryMax(end, dayCount * 86400L);
		minRecord = source.queryMin(end, dayCount * 86400L);
		totalCount = 0;
		abnormalCount = 0;
		for (StatisticsItem item : loadStatistics(0)) {
			totalCount += item.getCount();
			if (isAbnormalLevel(item.getState())) {
				abnormalCount += item.getCount();
			}
		}
		bindTitle(titleText);
		refreshData();
		maxLayout.setVisibility(maxRecord == null ? View.GONE : View.VISIBLE);
		minLayout.setVisibility(minRecord == null ? View.GONE : View.VISIBLE);
		View detail = createItemView();
		if (detail.getParent() != detailFrame) {
			if (detail.getParent() != null) {
				((ViewGroup) detail.getParent()).removeView(detail);
			}
			detailFrame.addView(detail);
		}
	}

	/** Shows all states of the window in the first section; the second stays hidden. */
	protected void refreshData() {
		List<StatisticsItem> items = loadStatistics(0);
		afterEatLayout.setVisibility(View.GONE);
		afterEatEmptyText.setVisibility(View.GONE);
		beforeEatLayout.setVisibility(totalCount == 0 ? View.GONE : View.VISIBLE);
		beforeEatEmptyText.setVisibility(totalCount == 0 ? View.VISIBLE : View.GONE);
		beforeEatEmptyText.setText(R.string.stat_no_data);
		bindChart(items, beforeEatChartView);
		bindChart(items, beforeEatTableView);
	}

	/** The count per state of the window for the cache's type, none for a type this page doesn't support. */
	protected List<StatisticsItem> loadStatistics(int type) {
		List<StatisticsItem> items = new ArrayList<>();
		List<HashMap<String, String>> rows = isSupportedType(type) ? source.readStatistical(end, dayCount * 86400L, type) : null;
		if (rows != null) {
			for (HashMap<String, String> row : rows) {
				int state = Integer.parseInt(row.get("abnormal"));
				items.add(new StatisticsItem(state, stateNames.get(state), stateColors.get(state), Integer.parseInt(row.get("count"))));
			}
		}
		return items;
	}

	/** A bar split by state, each part as wide as its count. */
	protected void bindChart(List<StatisticsItem> items, LinearLayout chart) {
		chart.removeAllViews();
		for (StatisticsItem item : items) {
			View part = new View(getActivity());
			part.setBackgroundColor(item.getColor());
			chart.addView(part, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, item.getCount()));
		}
	}

	/** A row per state: its name in its colour and its count in the normal or abnormal colour. */
	protected void bindChart(List<StatisticsItem> items, TableLayout table) {
		table.removeAllViews();
		for (StatisticsItem item : items) {
			TableRow row = new TableRow(getActivity());
			TextView name = new TextView(getActivity());
			name.setText(item.getName());
			name.setTextColor(item.getColor());
			TextView count = new TextView(getActivity());
			count.setText(String.valueOf(item.getCount()));
			count.setTextColor(highlightColors.get(item.getState()));
			row.addView(name);
			row.addView(count);
			table.addView(row);
		}
	}

	/** The page title: the window and the measure named by resId. */
	protected String getLabel(int resId) {
		return getString(R.string.bpbs_stat_title, dayCount, getString(resId));
	}

	public boolean isAbnormalLevel(int level) {
		return highlightColors.get(level) == getResources().getColor(R.color.abnormal_color);
	}

	public boolean isSupportedType(int type) {
		return true;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public long getAbnormalCount() {
		return abnormalCount;
	}

	public abstract S getEntitySource();

	public abstract void initStateColors();

	public abstract void bindTitle(TextView titleText);

	/** The view with the highest and lowest record, filled from maxRecord and minRecord. */
	public abstract View createItemView();
}

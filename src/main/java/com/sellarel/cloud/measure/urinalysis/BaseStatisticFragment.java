package com.sellarel.cloud.measure.urinalysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A statistics page of the data centre: the records of the last 30 days counted by level for the
 * kind (item) selected, each level with its label and colour; the levels that isKindEnabled
 * accepts count as abnormal. Subclasses give the source, the kind picker, the colours and labels.
 */
public abstract class BaseStatisticFragment extends BaseFragment implements ShareAction {

	/** The window counted, in seconds (the records' measure time unit). */
	protected static final long MONTH_SPAN = 30L * 24 * 60 * 60;

	protected Account account;

	/** Level to its colour and to its label. */
	protected final Map<Integer, Integer> stateColors = new HashMap<Integer, Integer>();
	protected final Map<Integer, String> stateLabelMap = new HashMap<Integer, String>();

	/** Level to the colour of its count: normal or abnormal. */
	protected final Map<Integer, Integer> kindColors = new HashMap<Integer, Integer>();

	protected int selectedKind = 0;

	/** Records and abnormal records in the window, as of the last updateChart. */
	protected long monthTotal;
	protected long monthAbnormal;

	private EntitySource<?> source;

	private LinearLayout levelList;

	public abstract EntitySource createCacheController();

	public abstract View createStatisticView();

	public abstract void setTitleText(TextView titleText);

	/** Whether records at this level count as abnormal. */
	public abstract boolean isKindEnabled(int kind);

	/** Takes the colours and labels of the levels (null: the page's defaults), then recounts. */
	public void applyStateColors(String[] colors, String[] names) {
		updateChart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		account = AccountProxy.getInstance().getCurrentAccount();
		source = createCacheController();
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(getActivity());
		setTitleText(title);
		root.addView(title);
		View statisticView = createStatisticView();
		if (statisticView.getParent() != null) {
			((ViewGroup) statisticView.getParent()).removeView(statisticView);
		}
		root.addView(statisticView);
		levelList = new LinearLayout(getActivity());
		levelList.setOrientation(LinearLayout.VERTICAL);
		root.addView(levelList);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyStateColors(null, null);
	}

	/** Counts the window's records of the selected kind by level and lists the levels. */
	protected void updateChart() {
		if (levelList == null || source == null) {
			return;
		}
		List<HashMap<String, String>> rows = source.readStatistical(System.currentTimeMillis() / 1000, MONTH_SPAN, selectedKind);
		monthTotal = 0;
		monthAbnormal = 0;
		levelList.removeAllViews();
		if (rows == null) {
			return;
		}
		for (HashMap<String, String> row : rows) {
			int level = Integer.parseInt(row.get("abnormal"));
			int count = Integer.parseInt(row.get("count"));
			monthTotal += count;
			if (isKindEnabled(level)) {
				monthAbnormal += count;
			}
			TextView item = new TextView(getActivity());
			String label = stateLabelMap.get(level);
			item.setText((label == null ? String.valueOf(level) : label) + "  " + count);
			Integer color = kindColors.containsKey(level) ? kindColors.get(level) : stateColors.get(level);
			if (color != null) {
				item.setTextColor(color);
			}
			levelList.addView(item);
		}
	}

	protected String loadString(int resId) {
		return getString(resId);
	}

	/** Recounts, so that what is shared is the state of now. */
	public void share() {
		updateChart();
	}

	@Override
	public void execute() {
		share();
	}
}

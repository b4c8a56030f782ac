/*
 * Abstract host fragment that puts the one or two statistics fragments from createFragments into
 * its layout, then reads them back from the child fragment manager. It hides the seven-day
 * fragment whenever the thirty-day fragment counts no records. It listens to PropertyCenter from
 * onAttach to onDestroy, and on refresh events it refreshes both children and checks visibility
 * again. execute builds a ReportEntity from the children's counts and saves it in TemporaryData,
 * or shows an error dialog when the month has no records.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.datacenter.statistics.StatisticsFragment;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.List;

public abstract class MeasureStatFragment<T extends StatisticsFragment> extends BaseFragment
		implements ShareAction, PropertyChangeListener {
	/**
	 * Registration here is removed only in onDestroy, so events arrive even while the fragment is
	 * stopped.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 注册数据更改监听器
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	private StatisticsFragment<?, ?> getStatFragment(int pos) {

		StatisticsFragment<?, ?> fragment = null;

		// The support library can return null here, which the next check covers.
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		// A child list of one or two counts. With the one-fragment layout only the thirty-day
		// getter returns a fragment.
		if (fragments == null || fragments.isEmpty() || fragments.size() > 2) {
			Log.d("AllBpStatFragment", "checkHideIfNecessary-->尝试从缓存中恢复数据");
		} else {
			// A child of another type throws ClassCastException, which is caught and leaves the
			// result null.
			try {
				// pos 1 maps to index 0 and pos 2 to the last index; any other pos returns null. This
				// relies on the seven-day fragment being added first in onActivityCreated.
				if (pos == 1 && fragments.size() == 2) {
					// 七天的统计fragment的数据
					fragment = (StatisticsFragment<?, ?>) fragments.get(0);
				} else if (pos == 2) {
					// 三十天的统计fragment的数据
					fragment = (StatisticsFragment<?, ?>) fragments.get(fragments.size() - 1);
				}
			} catch (Exception e) {
				Log.d("AllBpStatFragment", "checkHideIfNecessary-->尝试从堆栈中获取数据失败");
			}
		}
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skipped on restore, because the child manager restores its own fragments.
		if (savedInstanceState == null) {
			// 添加碎片
			List<T> fragments = createFragments();
			// With a null list nothing is added, and both getters later return null.
			if (fragments == null)
				return;
			// A single fragment goes into the month container, so getMonthFragment returns it and
			// getSevenDayFragment returns null.
			if (fragments.size() == 1) {
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_one_month, fragments.get(0))
						.commit();
			} else {
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_seven, fragments.get(0))
						.commit();
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_one_month, fragments.get(1))
						.commit();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so visibility follows the latest thirty-day count.
		checkHideIfNecessary();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 删除数据更改监听器
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	/**
	 * 七天的数据fragment
	 */
	public StatisticsFragment<?, ?> getSevenDayFragment() {
		return getStatFragment(1);
	}

	/**
	 * 三十天的数据fragment
	 */
	public StatisticsFragment<?, ?> getMonthFragment() {
		return getStatFragment(2);
	}

	/**
	 * 检查是否需要隐藏七天的fragment
	 */
	protected void checkHideIfNecessary() {
		// Both fragments must exist, so the one-fragment layout never changes visibility.
		if (getMonthFragment() == null || getSevenDayFragment() == null)
			return;
		else {
			// Hide/show uses the child manager that holds both fragments.
			// commitAllowingStateLoss lets it run from onStart and listener callbacks after state
			// may already be saved.
			if (getMonthFragment().getTotalCount() == 0) {
				// 隐藏七天的数据fragment
				getChildFragmentManager().beginTransaction().hide(getSevenDayFragment()).commitAllowingStateLoss();
			} else {
				// 显示
				getChildFragmentManager().beginTransaction().show(getSevenDayFragment()).commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only these two property names cause a refresh; all other events are ignored.
		if ("property_refresh_my_modules".equals(event.getPropertyName())
				|| "property_refresh_history_data".equals(event.getPropertyName())) {
			Log.d(getClass().getSimpleName(), "收到删除数据的通知,请求刷新统计碎片");
			Log.v("debug", "7天");
			if (getSevenDayFragment() != null) {
				getSevenDayFragment().refresh();
			}
			Log.v("debug", "30天");
			if (getMonthFragment() != null) {
				getMonthFragment().refresh();
			}
			// Visibility is checked again after the refresh so it matches the new month count.
			checkHideIfNecessary();
		}
	}

	protected abstract List<T> createFragments();

	@Override
	public void execute() {
		// Without a month fragment, execute does nothing.
		if (getMonthFragment() == null) {
			return;
		}
		StatisticsFragment<?, ?> sevenDay = getSevenDayFragment();
		ReportEntity mReportEntity = new ReportEntity();
		// In the one-fragment layout the seven-day counts fall back to 0.
		mReportEntity.totalCounts = sevenDay != null ? (int) sevenDay.getTotalCount() : 0;
		mReportEntity.abnormalCounts = sevenDay != null ? (int) sevenDay.getAbnormalCount() : 0;
		mReportEntity.monthTotalCounts = (int) getMonthFragment().getTotalCount();
		mReportEntity.monthAbnormalCounts = (int) getMonthFragment().getAbnormalCount();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH starts at 0, so 1 is added and padded: month index 2 becomes "03" after
		// the four-digit year.
		mReportEntity.curYearMonth = cal.get(Calendar.YEAR) + String.format("%02d", cal.get(Calendar.MONTH) + 1);
		if (mReportEntity.monthTotalCounts == 0) {
			// With no records this month, the error dialog is shown and nothing is saved.
			ErrorDialogManager.showErrorDialog(getActivity(), 15, 19104, true);
		} else {
			// Saved under the entity's class name, so a reader can fetch it with that key.
			TemporaryData.save(ReportEntity.class.getName(), mReportEntity);
		}
	}

	/**
	 * 判断近三十天是否有统计数据
	 */
	protected boolean hasMonthData() {
		// The count is cast to int before the comparison with 0.
		return getMonthFragment() != null && (int) getMonthFragment().getTotalCount() != 0;
	}
}

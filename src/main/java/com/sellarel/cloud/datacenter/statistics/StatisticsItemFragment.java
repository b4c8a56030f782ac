/*
 * Adapts StatisticsFragment to subclasses written against other names: bindTitle forwards to
 * setTitle and getEntitySource to getStatisticsCache. abnormalColors is the very same array as
 * highlightColors, so filling it decides which states count as abnormal.
 */
package com.sellarel.cloud.datacenter.statistics;

import android.util.SparseIntArray;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;

/**
 * The statistics page under the names the blood-oxygen page uses.
 */
public abstract class StatisticsItemFragment extends StatisticsFragment {

	protected final SparseIntArray abnormalColors = highlightColors;
	protected Account attachedAccount;

	public abstract void setTitle(TextView titleText);

	public abstract EntitySource getStatisticsCache();

	@Override
	public void bindTitle(TextView titleText) {
		setTitle(titleText);
	}

	@Override
	public EntitySource getEntitySource() {
		// Set just before the cache is asked for, so getStatisticsCache can read this refresh's
		// account.
		attachedAccount = account;
		return getStatisticsCache();
	}

	protected String formatTitle(int resId) {
		return getLabel(resId);
	}
}

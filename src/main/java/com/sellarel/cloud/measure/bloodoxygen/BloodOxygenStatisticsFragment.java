/*
 * Blood-oxygen statistics screen with two pages, a 7-day and a 30-day
 * BloodOxygenStatisticsItemFragment, set apart only by their "bundle_offset" argument. Sharing
 * goes through execute: it needs a network connection, runs the base execute, stops when
 * hasMonthData is false, then stores the share and measure type in TemporaryData before starting
 * BloodOxygenStatisticsShare.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureStatFragment;
import com.sellarel.cloud.measure.bloodoxygen.share.external.BloodOxygenStatisticsShare;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class BloodOxygenStatisticsFragment extends MeasureStatFragment<BloodOxygenStatisticsItemFragment> implements
		ShareAction {

	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reuses the blood-sugar statistics layout.
		contentView = inflater.inflate(R.layout.fragment_bloodsugar_statistics, container, false);

		return contentView;
	}

	@Override
	public void execute() {
		// With no network an error dialog is shown and nothing else runs, not even the base
		// execute.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}

		super.execute();

		// Sharing stops here when hasMonthData reports no data.
		if (!hasMonthData()) {
			return;
		}

		// These values are saved before the share task is created so the task runs with them
		// already stored.
		TemporaryData.save("share_type", 4);
		TemporaryData.save("measure_type", DeviceType2.OXY.getKey());

		BloodOxygenStatisticsShare task = new BloodOxygenStatisticsShare(getActivity());
		task.execute();
	}

	@Override
	protected List<BloodOxygenStatisticsItemFragment> createFragments() {
		List<BloodOxygenStatisticsItemFragment> fragments = new ArrayList<BloodOxygenStatisticsItemFragment>();

		BloodOxygenStatisticsItemFragment weekFragment = new BloodOxygenStatisticsItemFragment();
		Bundle weekBundle = new Bundle();
		// The week page comes first, then the month page; the offset is the day count, 7 or 30.
		weekBundle.putInt("bundle_offset", 7);
		weekFragment.setArguments(weekBundle);
		fragments.add(weekFragment);

		BloodOxygenStatisticsItemFragment monthFragment = new BloodOxygenStatisticsItemFragment();
		Bundle monthBundle = new Bundle();
		monthBundle.putInt("bundle_offset", 30);
		monthFragment.setArguments(monthBundle);
		fragments.add(monthFragment);

		return fragments;
	}

}

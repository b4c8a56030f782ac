/*
 * Blood sugar statistics screen: it supplies MeasureStatFragment with two
 * BloodSugarStatisticsItemFragment pages and overrides execute to share the statistics once the
 * network and the month data are available.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureStatFragment;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodSugarStatisticsShare;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarStatisticsFragment extends
		MeasureStatFragment<BloodSugarStatisticsItemFragment> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bloodsugar_statistics,
				container, false);
	}



	@Override
	public void execute() {
		// Without a network an error dialog is shown and neither the base execute nor the share
		// runs.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}
		super.execute();
		// Sharing goes ahead only after the base execute and only when hasMonthData() is true.
		if (!hasMonthData())
			return;

		// The share type 4 and the BS measure type key are stored in TemporaryData before the
		// share object is built and executed.
		TemporaryData.save("share_type", 4);
		TemporaryData
				.save("measure_type", DeviceType2.BS.getKey());

		BloodSugarStatisticsShare bloodSugarStatisticsShare = new BloodSugarStatisticsShare(
				getActivity());
		bloodSugarStatisticsShare.execute();
	}

	@Override
	protected List<BloodSugarStatisticsItemFragment> createFragments() {
		List<BloodSugarStatisticsItemFragment> saved = new ArrayList<>();

		// Pages are created in order, 7 then 30, each receiving its count through "bundle_offset".
		BloodSugarStatisticsItemFragment sevenItemFragment = new BloodSugarStatisticsItemFragment();
		Bundle sevenArguments = new Bundle();
		sevenArguments.putInt("bundle_offset", 7);
		sevenItemFragment.setArguments(sevenArguments);
		saved.add(sevenItemFragment);

		BloodSugarStatisticsItemFragment monthItemFragment = new BloodSugarStatisticsItemFragment();
		Bundle monthArguments = new Bundle();
		monthArguments.putInt("bundle_offset", 30);
		monthItemFragment.setArguments(monthArguments);
		saved.add(monthItemFragment);

		return saved;
	}

}

/*
 * Hosts two blood-pressure statistics pages and shares their results. createFragments builds one
 * page with offset 7 and one with offset 30, in that order. execute checks the network first, runs
 * the base execute, and starts the statistics share only when month data exists, after storing the
 * share and measure types in TemporaryData.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureStatFragment;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressureStatisticsShare;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureStatisticsFragment extends MeasureStatFragment<BloodPressureStatisticsItemFragment> {


    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_bloodsugar_statistics, container, false);

        return contentView;
    }



	@Override
	public void execute() {
		
		
			// Without a network an error dialog is shown and the base execute never runs.
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
                return;
            }
			
			super.execute();
			
			// This check runs after the base execute; without month data nothing is shared.
			if (!hasMonthData()) {
	            return;
	        }
			
			// Both values are stored before the share object is created and executed.
			TemporaryData.save("share_type", 4);
			TemporaryData.save("measure_type", DeviceType2.BP.getKey());
			BloodPressureStatisticsShare shareClass = new BloodPressureStatisticsShare(
					getActivity());
			shareClass.execute();
		
	}

	@Override
	protected List<BloodPressureStatisticsItemFragment> createFragments() {
		
		List<BloodPressureStatisticsItemFragment> fragments = new ArrayList<BloodPressureStatisticsItemFragment>();
		BloodPressureStatisticsItemFragment f1 = new BloodPressureStatisticsItemFragment();
		Bundle b1 = new Bundle();
		// Each page reads its period from "bundle_offset"; list order sets page order, so the 7
		// page comes before the 30 page.
		int offset = 7;
		b1.putInt("bundle_offset", offset);
		f1.setArguments(b1);

		BloodPressureStatisticsItemFragment f2 = new BloodPressureStatisticsItemFragment();
		Bundle b2 = new Bundle();
		offset = 30;
		b2.putInt("bundle_offset", offset);
		f2.setArguments(b2);
		fragments.add(f1);

		fragments.add(f2);
		
		
		return fragments;
	}

}

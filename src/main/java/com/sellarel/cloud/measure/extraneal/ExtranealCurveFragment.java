/*
 * Shows the dialysis trend chart and rebuilds it whenever an ExtranealChangedEvent arrives.
 * onCreateView registers with EventBus and draws once, and onDestroyView unregisters, so events
 * reach the fragment only while its view exists.
 */
package com.sellarel.cloud.measure.extraneal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.measure.extraneal.bean.ExtranealChangedEvent;
import com.sellarel.cloud.measure.extraneal.widget.ExtranealTrend;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The peritoneal dialysis curve of the data centre (ExtranealTrend): the 30 days up to today; a
 * saved or deleted exchange redraws it.
 */
public class ExtranealCurveFragment extends BaseFragment {

	private static final int DAY_RANGE = 30;

	private ViewGroup chartContainer;

	public static ExtranealCurveFragment newInstance() {
		return new ExtranealCurveFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		chartContainer = (ViewGroup) inflater.inflate(R.layout.fragment_extraneal_curve, container, false);
		EventBus.getDefault().register(this);
		// This is called directly with a null event for the first draw; showChart never reads its
		// argument.
		showChart(null);
		return chartContainer;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showChart(ExtranealChangedEvent event) {
		// The container is emptied first so that each redraw replaces the old chart instead of
		// adding a second one beside it.
		chartContainer.removeAllViews();
		// A new ExtranealTrend covering DAY_RANGE days is built on every call rather than updating
		// the existing one.
		chartContainer.addView(new ExtranealTrend(getActivity()).getView(DAY_RANGE, ChartUtils.getNextDayBoundary()));
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}

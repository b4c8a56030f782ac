/*
 * Shows the blood-pressure curve tab and prepares its share. A BloodPressureScalableTrend draws 14
 * days inside a FrameLayout, and refresh rebuilds that view. The MeasureDataCallback methods keep
 * the latest measureUID and the measure and abnormal lists. performAction packs these, together
 * with the chart's shown range, into a ReportEntity and stores it with the measure type and share
 * type in TemporaryData. It then starts the curve share, or shows an error dialog when there are
 * no records.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureDataCallback;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressueCurveShare;
import com.sellarel.cloud.measure.bloodpressure.widget.BloodPressureScalableTrend;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.util.ChartUtils;

import java.util.List;

/**
 * The curve tab of the blood pressure data center: the last 14 days of pressure and rate; its
 * action shares the curve.
 */
public class BloodPressureCurveFragment extends BaseFragment implements MeasureDataCallback {

	private static final int DAYS = 14;
	private FrameLayout chartContainer;
	private BloodPressureScalableTrend trendChart;
	private String measureUID;
	/**
	 * Null until the callback delivers them; performAction then counts zero.
	 */
	private List<BaseMeasureData> measureList, abnormalList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		chartContainer = new FrameLayout(getActivity());
		trendChart = new BloodPressureScalableTrend(getActivity());
		trendChart.setiSelectedPointListener(this);
		refresh();
		return chartContainer;
	}

	/** Draws the chart again from the records, keeping the shown range. */
	public void refresh() {
		// The first draw ends at the next day boundary, and later draws keep the chart's current
		// right edge, so scrolling survives a refresh.
		long end = chartContainer.getChildCount() == 0 ? ChartUtils.getNextDayBoundary() : trendChart.getXMax();
		// The old view is removed before the new one is added, so the frame holds only one chart.
		chartContainer.removeAllViews();
		chartContainer.addView(trendChart.getView(DAYS, end));
	}

	@Override
	public void onMeasureDataChanged(BaseMeasureData data) {
		if (data != null) {
			// A null update keeps the previous uid.
			measureUID = data.getMeasureUID();
		}
	}

	@Override
	public void onMeasureListsChanged(List<BaseMeasureData> measureList, List<BaseMeasureData> abnormalList) {
		this.measureList = measureList;
		this.abnormalList = abnormalList;
	}

	/** Shares the shown curve; without records an error dialog is shown instead. */
	public void performAction() {
		ReportEntity entity = new ReportEntity();
		entity.recentDay = DAYS;
		entity.totalCounts = measureList != null ? measureList.size() : 0;
		entity.abnormalCounts = abnormalList != null ? abnormalList.size() : 0;
		// The share starts at the chart's left edge, as a yyyyMMdd date.
		entity.startShareYYYYMMDD = DateUtils.formatYYYYMMDD(trendChart.getXMin());
		entity.measureUID = measureUID;
		// The share date is capped 20 seconds before the next day boundary and turned into
		// seconds. With the right edge at boundary B, it becomes (B - 20000) / 1000.
		entity.shareDate = Math.min(trendChart.getXMax(), ChartUtils.getNextDayBoundary() - 20000L) / 1000L;
		TemporaryData.save(ReportEntity.class.getName(), entity);
		TemporaryData.save("measure_type", DeviceType2.BP.getKey());
		// Share type 3 selects the curve title and the curve link on the report share page.
		TemporaryData.save("share_type", 3);
		// The entity is stored even when empty, but only a non-empty one starts the share.
		if (entity.totalCounts == 0) {
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 19104, true);
		} else {
			new BloodPressueCurveShare(getActivity()).execute();
		}
	}
}

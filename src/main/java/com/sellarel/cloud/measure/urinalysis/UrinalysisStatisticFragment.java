/*
 * Draws urinalysis statistics on top of BaseStatisticFragment, which calls the overridden hooks
 * for the cache, the enabled kinds, the statistic view, the title and sharing. A grid of test
 * kinds drives selection. Each click sets selectedKind, reloads the state colors and labels for
 * that kind, recolors the chart series and redraws. Sharing needs a network connection, stores the
 * share parameters and a ReportEntity in TemporaryData, then runs UlsStatisticsShare.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.urinalysis.adapter.UliKindAdapter;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.cloud.measure.urinalysis.share.external.UlsStatisticsShare;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class UrinalysisStatisticFragment extends BaseStatisticFragment {

	private View	      statisticView;
	private GridView	      kindGrid;
	private UliKindAdapter	      kindAdapter;
	private List<TextView>	      colseTextViewList	= new ArrayList<TextView>();
	/**
	 * Nine entries, read by share at selectedIndex, so a grid position above 8 would index past
	 * the array.
	 */
	public String[]	              stateLabels	        = { "", "", "", "", "", "", "", "", "" };
	/**
	 * Mirrors the clicked grid position; selectedKind in the base class is set separately by
	 * selectKind.
	 */
	int	                  selectedIndex	        = 0;

	@Override
	public EntitySource createCacheController() {
		return createCache();
	}

	/**
	 * 赋值颜色和文字
	 */
	@Override
	public void applyStateColors(String[] colors, String[] names) {
		if (colors == null) {
			colors = getResources().getStringArray(R.array.uri_potein_state_color);
		}
		if (names == null) {
			names = getResources().getStringArray(R.array.uri_potein_state);
		}
		stateColors.clear();
		stateLabelMap.clear();
		for (int i = 0; i < colors.length; i++) {
			stateColors.put(i + 1, Color.parseColor(colors[i]));
			stateLabelMap.put(i + 1, names[i]);
		}
		// 赋值图表颜色的变量
		if (selectedKind == 0 || selectedKind == 1 || selectedKind == 2 || selectedKind == 4 || selectedKind == 5 || selectedKind == 6 || selectedKind == 7) {
			kindColors.put(1, getResources().getColor(R.color.normal_color));
			kindColors.put(2, getResources().getColor(R.color.abnormal_color));
			kindColors.put(3, getResources().getColor(R.color.abnormal_color));
			kindColors.put(4, getResources().getColor(R.color.abnormal_color));
			kindColors.put(5, getResources().getColor(R.color.abnormal_color));
			kindColors.put(6, getResources().getColor(R.color.abnormal_color));
			kindColors.put(7, getResources().getColor(R.color.abnormal_color));
		} else {
			kindColors.put(1, getResources().getColor(R.color.abnormal_color));
			kindColors.put(2, getResources().getColor(R.color.normal_color));
			kindColors.put(3, getResources().getColor(R.color.abnormal_color));
			kindColors.put(4, getResources().getColor(R.color.abnormal_color));
			kindColors.put(5, getResources().getColor(R.color.abnormal_color));
			kindColors.put(6, getResources().getColor(R.color.abnormal_color));
			kindColors.put(7, getResources().getColor(R.color.abnormal_color));
		}
		updateChart();
	}

	public UrinalysisCache createCache() {

		UrinalysisCache controller = new UrinalysisCache();
		// The cache is tied to the base class's account before use.
		controller.setAccountAttached(account); // 设置身份信息
		return controller;
	}

	@Override
	public boolean isKindEnabled(int kind) {
		// Disables the series that applyStateColors colors as normal: key 2 for kind 3 and key 1
		// for the others. Kind 8 disables every series.
		if (selectedKind == 3) {
			if (kind == 2) {
				return false;
			}
		} else if (selectedKind == 8) {
			return false;
		} else {
			if (kind == 1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public View createStatisticView() {
		// The view and grid are built once and cached; later calls return the same view.
		if (statisticView == null) {
			statisticView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_urinalysis_statistic_item, null, false);
			kindGrid = (GridView) statisticView.findViewById(R.id.gv_kind);
			kindAdapter = new UliKindAdapter(getActivity());
			kindGrid.setAdapter(kindAdapter);
			kindGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					FrameworkLog.logWarn("", "" + position);
					// Sets selectedKind and recolors first, then highlights the cell and records
					// selectedIndex for sharing.
					selectKind(position);
					kindAdapter.setSelectedIndex(position);
					kindAdapter.notifyDataSetChanged();
					setSelectedIndex(position);
				}

			});

		}

		onViewReady();

		return statisticView;
	}

	private void onViewReady() {
	}

	@Override
	public void setTitleText(TextView titleText) {
		titleText.setText(loadString(R.string.urinalysis));// 设置标题
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * Kinds 0–2 share the protein resources, 4–5 the leukocyte ones and 6–7 the bilirubin ones.
	 * Kind 3 pairs the pH colors with the specific-gravity labels. A position above 8 only updates
	 * selectedKind.
	 */
	public void selectKind(int position) {
		selectedKind = position;
		switch (position) {
		case 0:
			applyStateColors(getResources().getStringArray(R.array.uri_potein_state_color), getResources().getStringArray(R.array.uri_potein_state));
			break;
		case 1:
			applyStateColors(getResources().getStringArray(R.array.uri_potein_state_color), getResources().getStringArray(R.array.uri_potein_state));
			break;
		case 2:
			applyStateColors(getResources().getStringArray(R.array.uri_potein_state_color), getResources().getStringArray(R.array.uri_potein_state));
			break;
		case 3:
			applyStateColors(getResources().getStringArray(R.array.uri_ph_state_color), getResources().getStringArray(R.array.uri_sg_state));
			break;
		case 4:
			applyStateColors(getResources().getStringArray(R.array.uri_leukocyte_state_color), getResources().getStringArray(R.array.uri_leukocyte_state));
			break;
		case 5:
			applyStateColors(getResources().getStringArray(R.array.uri_leukocyte_state_color), getResources().getStringArray(R.array.uri_leukocyte_state));
			break;
		case 6:
			applyStateColors(getResources().getStringArray(R.array.uri_bilirubin_state_color), getResources().getStringArray(R.array.uri_bilirubin_state));
			break;
		case 7:
			applyStateColors(getResources().getStringArray(R.array.uri_bilirubin_state_color), getResources().getStringArray(R.array.uri_bilirubin_state));
			break;
		case 8:
			applyStateColors(getResources().getStringArray(R.array.uri_ph_state_color), getResources().getStringArray(R.array.uri_ph_state));
		default:
			break;
		}

	}

	@Override
	public void share() {

		// Without a network connection an error dialog is shown and nothing is saved or shared.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			// 送出一个错误的信息
			ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}

		super.share();

		TemporaryData.save("share_type", 4);

		TemporaryData.save("measure_type", DeviceType2.URINE.getKey());
		ReportEntity reportEntity = new ReportEntity();
		reportEntity.activityValue = (stateLabels[selectedIndex]);

		// monthTotal is converted through Long.intValue, which keeps only the low 32 bits if the
		// value exceeds the int range.
		reportEntity.monthTotalCounts = new Long(monthTotal).intValue();
		TemporaryData.save(ReportEntity.class.getName(), reportEntity);

		// 初始化分享统计的信息

		UlsStatisticsShare ulsCountEntity = new UlsStatisticsShare(getActivity());// 分享尿常规统计
		ulsCountEntity.execute();

	}

}

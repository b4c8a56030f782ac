/*
 * Shows the weight module's records as month groups with child entries in an expandable list, and
 * opens a single record's detail when an entry is tapped. On attach it looks up the weight module
 * controller and its cache controller, which holds the group and child lists, and starts listening
 * on PropertyCenter. initViews hands those lists to the adapter and makes the adapter an observer
 * of the controller. Moving the date switch, or a refresh property event, calls refreshStatistics
 * with a time, and the adapter's data-changed callback then toggles the no-data text. onDetach
 * removes the listener and the observer added earlier.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.weight.adapter.WehigtMonHisotryListAdapter;
import com.sellarel.cloud.measure.weight.controller.WeightRecordController;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class WeightHistoryFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, ShareAction, PropertyChangeListener {

	// 全局引用
	private MeasureDataActivity activity;
	private ExpandableListView historyList;
	private DateSwitchView dateSwitch;

	private WehigtMonHisotryListAdapter adapter;
	private ModuleController<?> controller;
	private WeightRecordController mWeightRecordController;

	private TextView noDataText;
	private int month, sumTimes;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws a ClassCastException unless the host is a MeasureDataActivity, which
		// later supplies showFragment, setHideHistoryEntry and handleBack.
		this.activity = (MeasureDataActivity) activity;
		controller = DefaultModuleManager.getInstance()
				.getModuleByType(DeviceType2.WEIGHT);
		mWeightRecordController = (WeightRecordController) controller
				.getCacheController();
		// Stays registered until onDetach, so property events can arrive at any point in between.
		PropertyCenter.getInstance().addPropertyChangeListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_weight_history_list,
				container, false);
		initViews(v);
		return v;
	}


	public void refreshNoDataVisibility(View v){
		/**
		 * 没有数据的时候的显示
		 */
		if (mWeightRecordController.getGroupData().size() > 0) {
			noDataText.setVisibility(View.GONE);
		} else {
			noDataText.setVisibility(View.VISIBLE);
		}
	}


	private void initViews(View v) {

		dateSwitch = (DateSwitchView) v.findViewById(R.id.date_widget);
		historyList = (ExpandableListView) v.findViewById(R.id.elv_weight_list);
		noDataText = (TextView) v
				.findViewById(R.id.weight_history_list_no_data_text);

		// 取消左侧的指示图标
		historyList.setGroupIndicator(null);

		adapter = new WehigtMonHisotryListAdapter(getActivity());
		// Statistics for the current moment are refreshed before the adapter takes the
		// controller's group and child lists.
		mWeightRecordController.refreshStatistics(System.currentTimeMillis());

		// 子项点击事件
		adapter.setOnChildClickListener(new ChildClickListener());
		adapter.setOnDataChangedListener(dataChangeListener);
		adapter.setData(mWeightRecordController.getGroupData(),
				mWeightRecordController.getChildData());
		// As an observer the adapter receives later refreshes, such as those from the date switch;
		// onDetach unregisters it.
		mWeightRecordController.addObserver(adapter);
		historyList.setAdapter(adapter);

		// 长期按压事件
		historyList.setOnItemLongClickListener(new MonthLongClickListener());
		// 日期点击事件

		dateSwitch.setMaxTime(System.currentTimeMillis());
		if (mWeightRecordController.getFirstMeasureTime() == null) {
			dateSwitch.setMinTime(System.currentTimeMillis());
		} else {
			// The first measure time is in seconds and the switch works in milliseconds, so 1,000
			// becomes 1,000,000; with no measurement yet the minimum is now, equal to the maximum.
			dateSwitch.setMinTime(mWeightRecordController
					.getFirstMeasureTime().longValue() * 1000L);
		}
		dateSwitch.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener() {

			@Override
			public void onLimitReached(Enum<?> limit) {
				// Only reaching the minimum shows an error toast; any other limit passes silently.
				if (limit == DateSwitchView.LimitType.REACHER_MINIMUM) {
					ErrorDialogManager
							.showErrorToast(activity, 13, 11401);
				}
			}

			@Override
			public void onDateChanged(long time) {
				mWeightRecordController.refreshStatistics(time);
			}
		});
		
		refreshNoDataVisibility(null);
	}

	private WehigtMonHisotryListAdapter.OnDataChangedListener dataChangeListener = new WehigtMonHisotryListAdapter.OnDataChangedListener() {
		@Override
		public void onDataChanged(Object value) {
			refreshNoDataVisibility(null);
		}
	};

	@Override
	public void onDetach() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		// Nulled after removal so a repeated detach skips the observer removal.
		if(mWeightRecordController!=null){
			mWeightRecordController.deleteObserver(adapter);
			mWeightRecordController = null;
		}
		super.onDetach();
	}
	
	/**
	 * 子列表点击事件:进入单条数据的详情页面
	 */
	class ChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// Indexes the controller's child lists directly, the same lists given to
			// adapter.setData, so positions match the adapter's.
			WeightEntity entity = mWeightRecordController.getChildData().get(groupPosition).get(childPosition);
			String measureUID = entity.getMeasureUID();

			activity.setHideHistoryEntry(true);
			activity.showFragment(controller.obtainSingleDetail(measureUID));

			return true;
		}
	}

	/**
	 * 长按月份分组: 记录该月份及其测量次数
	 */
	class MonthLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// A missing tag makes the Integer unboxing throw; the exception is dropped and
				// month and sumTimes keep their previous values. Returning true consumes the long
				// press.
				month = (Integer) view.getTag(R.id.weight_history_list_month);
				sumTimes = (Integer) view.getTag(R.id.weight_history_list_sum_times);
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Sharing from this list only shows a tip toast.
	 */
	@Override
	public void execute() {
		ErrorDialogManager.showTipToast(getActivity(),
				R.string.list_no_stare);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
			activity.handleBack();
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if("property_refresh_my_modules".equals(event
				.getPropertyName())||"property_refresh_history_data".equals(event
				.getPropertyName())){
			if(!isDetached()){
				// The minimum is recomputed as in initViews because new data can change the first
				// measure time, and the refresh uses the switch's current time so the chosen
				// period stays in view.
				dateSwitch.setMinTime(mWeightRecordController
						.getFirstMeasureTime() == null ? System.currentTimeMillis() : mWeightRecordController
						.getFirstMeasureTime().longValue() * 1000L);
				mWeightRecordController.refreshStatistics(dateSwitch.getTime());
			}
			// Runs whether or not the fragment is detached.
			refreshNoDataVisibility(null);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		
		
		
	}
}

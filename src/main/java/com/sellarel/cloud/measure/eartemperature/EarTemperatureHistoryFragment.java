/*
 * Shows ear-temperature records in an expandable list, with one group per entry of the cache
 * controller's month statistics and one child per record, plus a sticky header that repeats the
 * statistics of the expanded group nearest the top. Data comes from the ear-temperature module's
 * cache controller: the adapter observes it, and loadByTime runs on start, on each date-switch
 * change and on the two refresh properties from PropertyCenter. The expand and collapse listeners
 * keep expandedGroup and expandedCount, which onScroll reads to show, fill and shift the header. A
 * long click stores the row's tag values for the delete dialog, and a child click opens that
 * record's detail fragment.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureController;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureShareController;
import com.sellarel.cloud.measure.eartemperature.adapter.EartemperatureExpandableListAdapter;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class EarTemperatureHistoryFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, ShareAction, PropertyChangeListener {

	private DateSwitchView dateSwitch;
	private ExpandableListView listView;
	private EartemperatureExpandableListAdapter adapter;
	private View rootView;

	/**
	 * Group the sticky header describes; -1 until a group has been expanded, and onScroll stops
	 * before positioning the header while it is -1.
	 */
	private int expandedGroup = -1;
	private int expandedCount = 0;
	/**
	 * Keyed and valued by group position, so expanding the same group twice still counts once; its
	 * size becomes expandedCount.
	 */
	private Map<Integer, Integer> expandedGroups = new HashMap<Integer, Integer>();

	private LinearLayout headerLayout = null;
	private TextView monthText;
	private TextView monthStartText;
	private TextView monthEndText;
	private TextView sumTimesText;
	private TextView errorTimesText;
	private TextView emptyText;

	/**
	 * Height of a group row, measured in onScroll when a group row sits at the top; while it is 0,
	 * onScroll returns before touching the header.
	 */
	private int childHeight;
	/**
	 * Set together with childTime from the long-clicked row's tags and passed to deleteRecord as
	 * group and child position by the confirm dialog.
	 */
	private int sumTimes;
	private int childTime;

	private MeasureDataActivity activity;
	private BodyTemperatureController cacheController;
	private EarTemperature singleTemperature;
	private EarTemperatureModule module;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		module = (EarTemperatureModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ET);
		this.activity = (MeasureDataActivity) activity;
		this.cacheController = module.getCacheController();
		// If the key is absent, singleTemperature keeps its current value and that value is saved
		// back under the key.
		if (TemporaryData.containsKey(TemporaryData.SINGLE_ET)) {
			this.singleTemperature = (EarTemperature) TemporaryData.get(TemporaryData.SINGLE_ET);
		}

		TemporaryData.save(TemporaryData.SINGLE_ET, singleTemperature);

		// Matched by the removal in onDestroy; propertyChange reloads the list while registered.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_temperature_history_list, container, false);
		listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView_list);
		this.dateSwitch = (DateSwitchView) rootView.findViewById(R.id.date_widget);
		emptyText = (TextView) rootView.findViewById(R.id.temperature_history_list_text);
		monthText = (TextView) rootView.findViewById(R.id.temperature_history_list_top_month);
		monthStartText = (TextView) rootView.findViewById(R.id.temperature_history_list_top_month_start);
		monthEndText = (TextView) rootView.findViewById(R.id.temperature_history_list_top_month_end);
		sumTimesText = (TextView) rootView.findViewById(R.id.temperature_history_list_top_sum_times);
		errorTimesText = (TextView) rootView.findViewById(R.id.temperature_history_list_top_error_times);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.temperature_history_list_top_group);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must observe the cache controller before initListAndDateSwitch starts the first
		// load, or that load would not reach the list.
		bindListView();
		initListAndDateSwitch();
		updateEmptyView(rootView);
	}

	private void bindListView() {
		adapter = new EartemperatureExpandableListAdapter(activity);

		View view = new View(activity);
		// Seeds the adapter with whatever the controller already holds; later loads reach it
		// through the observer registration.
		adapter.setData(cacheController.getMonthStatistics(), cacheController.getMonthRecords());
		cacheController.addObserver(adapter);
		// The header is a blank View, so flat list positions are offset by one and onScroll
		// converts them with getExpandableListPosition instead of using them directly.
		listView.addHeaderView(view);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
	}

	@Override
	protected void onVisible() {
		// When the arguments carry "data_list", the action bar is left as it is.
		if (getArguments() != null && getArguments().containsKey("data_list")) {
			return;
		}
		ActionBar actionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		((TextView) actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(getString(R.string.history_list_temperature_title));
		ImageButton btnLeft = ((ImageButton) actionBarView.findViewById(com.sellarel.widget.R.id.actionbar_left));
		btnLeft.setImageResource(R.drawable.public_ic_back);
		btnLeft.setOnClickListener(this);
		actionBar.setCustomView(actionBarView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Clears the toolbar's content insets so the custom view spans the full width; the parent
		// is cast to Toolbar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	private void goBack() {
		activity.handleBack();
	}

	private void initListAndDateSwitch() {
		this.dateSwitch.setMaxTime(System.currentTimeMillis());
		// With no recorded measurement the minimum equals now, so the switch cannot move to an
		// earlier date.
		if(cacheController.getMinMeasureTime() == null){
			dateSwitch.setMinTime(System.currentTimeMillis());
		}else{
			// The minimum time is in seconds; 1000L makes the product a long in milliseconds, e.g.
			// 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
			dateSwitch.setMinTime(cacheController.getMinMeasureTime() * 1000L);
		}
		cacheController.loadByTime(System.currentTimeMillis());
		headerLayout.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnChildClickListener(new ChildClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		listView.setOnGroupExpandListener(new GroupExpandListener());
		listView.setOnGroupCollapseListener(new GroupCollapseListener());
		dateSwitch.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener() {

			@Override
			public void onLimitReached(Enum<?> e) {
				if (e == DateSwitchView.LimitType.REACHER_MINIMUM) {
					ErrorDialogManager.showErrorToast(EarTemperatureHistoryFragment.this.activity, 13, 11401);
				}
			}

			@Override
			public void onDateChanged(long time) {
				cacheController.loadByTime(time);
			}
		});
	}

	@Override
	public void onDestroy() {
		if (cacheController != null) {
			cacheController.deleteObserver(adapter);
			cacheController = null;
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	/**
	 * The rootView argument is not read; visibility depends only on whether the month statistics
	 * list is empty.
	 */
	public void updateEmptyView(View rootView) {
		if (cacheController.getMonthStatistics().size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	private void deleteRecord(int groupPosition, int childPosition) {
		// Only the group index is range-checked; an out-of-range group returns without a message.
		if (cacheController.getMonthRecords().size() <= groupPosition) {
			return;
		}
		EarTemperature temperature = cacheController.getMonthRecords().get(groupPosition).get(childPosition);

		cacheController.delete(temperature, dateSwitch.getTime(), new OnCompleteListener() {

			@Override
			public void onComplete(int resultCode, Object result) {
				// The callback can arrive after the fragment has left its activity, so nothing is
				// shown then.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				// A toast is shown for every result code; only 11403 also refreshes the empty
				// view.
				ErrorDialogManager.showErrorToast(EarTemperatureHistoryFragment.this.activity, 13, resultCode);
				switch (resultCode) {
				case 11403:
					updateEmptyView(rootView);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			this.goBack();
		} else if (id == R.id.temperature_history_list_top_group) {
			// Tapping the sticky header hides it, collapses the group it stands for and scrolls
			// that group's row to the top.
			headerLayout.setVisibility(View.GONE);
			listView.collapseGroup(expandedGroup);
			listView.setSelectedGroup(expandedGroup);
		}
	}
	private void showDeleteConfirm() {
		if (!activity.isActive) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.history_list_delete_title));
		builder.setMessage(getString(R.string.history_list_delete_content));
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Uses the values captured by the most recent long click, not values bound when
				// the dialog was built.
				deleteRecord(sumTimes, childTime);
			}
		});
		builder.setNegativeButton(getString(com.sellarel.mchat.R.string.action_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int firstVisibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			headerLayout.setVisibility(View.GONE);
		}

		// Flat position of the row under the list's top-left corner, header view included.
		int pos = view.pointToPosition(0, 0);
		if (pos != AdapterView.INVALID_POSITION) {
			long pidLong = listView.getExpandableListPosition(pos);
			int childPosition = ExpandableListView.getPackedPositionChild(pidLong);
			int groupPosition = ExpandableListView.getPackedPositionGroup(pidLong);
			//如果ChildPosition等于-1，说明是group，不是child
			if (childPosition == -1) {
				// Converts the flat position to an index among the list's current child views.
				View allView = listView.getChildAt(pos - listView.getFirstVisiblePosition());
				childHeight = allView.getHeight();
			}
			if (childHeight == 0) {
				return;
			}
			// With any group open the header follows the group at the top; with none open it stays
			// hidden.
			if (expandedCount > 0) {
				expandedGroup = groupPosition;
				updateGroupHeader(expandedGroup);
			}
			if (expandedCount == 0) {
				headerLayout.setVisibility(View.GONE);
			}
		}

		if (expandedGroup == -1) {
			return;
		}
		int state = computeHeaderTop();
		ViewGroup.MarginLayoutParams headerLP = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
		// Slides the header up as the next group row approaches: with childHeight 80 and that
		// row's top at 30, topMargin is -50, so the header's bottom meets the row; state equal to
		// childHeight gives margin 0.
		headerLP.topMargin = -(childHeight - state);
		headerLayout.setLayoutParams(headerLP);
	}

	/**
	 * Reads statistics at expandedGroup; the parameter is only compared with it, and onScroll
	 * passes expandedGroup itself.
	 */
	private void updateGroupHeader(final int groupPosition) {
		monthText.setText(cacheController.getMonthStatistics().get(expandedGroup).getMeasureMonth());
		String monthStart = cacheController.getMonthStatistics().get(expandedGroup).getMeasureMonthStart();
		String monthEnd = cacheController.getMonthStatistics().get(expandedGroup).getMeasureMonthEnd();
		monthStartText.setText(TimeFormatter.formatDayRange(monthStart, monthEnd));
		String sumTimes = cacheController.getMonthStatistics().get(expandedGroup).getMeasureSumTimes();
		// A one-character count is padded, e.g. "7" shows as "07"; null or longer values are set
		// unchanged.
		if (sumTimes != null && sumTimes.length() == 1) {
			sumTimesText.setText("0" + sumTimes);
		} else {
			sumTimesText.setText(sumTimes);
		}
		String errorTimes = cacheController.getMonthStatistics().get(expandedGroup).getMeasureExceptionTimes();
		if (errorTimes != null && errorTimes.length() == 1) {
			errorTimesText.setText("0" + errorTimes);
		} else {
			errorTimesText.setText(errorTimes);
		}
		// The header is shown only while its group is still expanded.
		if ((expandedGroup == groupPosition) && listView.isGroupExpanded(groupPosition)) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Probes the row at y = childHeight, just below where the header's bottom would be, and
	 * returns that row's top if it belongs to a different group, otherwise childHeight.
	 */
	private int computeHeaderTop() {
		int state = childHeight;
		int pos = listView.pointToPosition(0, childHeight);
		if (pos != AdapterView.INVALID_POSITION) {
			// 获取该View的组位置和组内位置
			long pidLong = listView.getExpandableListPosition(pos);
			// 取得指定子View的组位置
			int childPosition = ExpandableListView.getPackedPositionGroup(pidLong);
			if (childPosition != expandedGroup) {
				View allView = listView.getChildAt(pos - listView.getFirstVisiblePosition());
				state = allView.getTop();
			}
		}
		return state;
	}

	class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
			expandedGroups.remove(groupPosition);
			expandedCount = expandedGroups.size();
		}
	}

	class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {

			expandedGroup = groupPosition;
			expandedGroups.put(groupPosition, groupPosition);
			expandedCount = expandedGroups.size();

		}
	}

	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Both tags are unboxed from Integer; a childTime of -1 opens no dialog, and the event
			// is consumed either way.
			childTime = (Integer) view.getTag(R.id.temperature_history_list_child_time);
			sumTimes = (Integer) view.getTag(R.id.temperature_history_list_sum_times);
			if ((childTime != -1)) {
				showDeleteConfirm();
			}
			return true;
		}
	}

	@Override
	public void execute() {
		// Sharing from this screen only shows a tip toast.
		ErrorDialogManager.showTipToast(getActivity(), R.string.list_no_stare);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("property_refresh_my_modules".equals(evt.getPropertyName()) || "property_refresh_history_data".equals(evt.getPropertyName())) {
			//刷新列表
			cacheController.loadByTime(dateSwitch.getTime());
			// The reload is requested even when detached; only the empty-view update is skipped.
			if (!isDetached()) {
				updateEmptyView(rootView);
			}
		}
	}

	class ChildClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The record is looked up by group and child position in the cached month records; its
			// measureUID selects the detail fragment from the module.
			String measureUID = cacheController.getMonthRecords().get(groupPosition).get(childPosition).getMeasureUID();
			activity.setHideHistoryEntry(true);
			new BodyTemperatureShareController().setAccount(AccountProxy.getInstance().getCurrentAccount());
			activity.showFragment(module.obtainSingleDetail(measureUID));
			return true;
		}
	}
}

/*
 * Shows long-term blood oxygen history as an expandable list of monthly groups, loaded from a
 * history controller for the period chosen in a date switcher. The controller is created in
 * onAttach, the date range is restored or derived in onActivityCreated, and only then are the
 * adapter and listeners set up, so that order must hold. The adapter observes the controller and
 * refreshes when a load or delete changes its data; the fragment also reloads when the shared
 * property center broadcasts a refresh. While scrolling, a floating header mirrors the month
 * summary of the expanded group at the top and is pushed up as the next group arrives. Long press
 * asks before deleting a record, a child click opens its detail, and execute starts a share.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.bloodoxygenlong.adapter.BloodOxygenLongExpandableListAdapter;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongHistoryController;
import com.sellarel.cloud.measure.bloodoxygenlong.share.external.BloodOxygenLongListShare;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BloodOxygenLongHistoryFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, ShareAction,
		PropertyChangeListener {

	/**
	 * Log tag shared by every log call in this fragment.
	 */
	private static String TAG = "BloodOxygenLongHistoryFragment";

	/**
	 * Floating header texts, filled by updateGroupHeader from the statistics entry of the expanded
	 * group.
	 */
	private TextView monthText, monthStartText, monthEndText, sumTimesText;
	private TextView emptyText;
	private ImageView orientationImage;
	private LinearLayout headerLayout;

	/**
	 * Built once, on the first delete request, and reused for every later request.
	 */
	private Dialog deleteDialog;
	private ExpandableListView listView;
	private BloodOxygenLongExpandableListAdapter adapter;
	private BloodOxygenLongHistoryController dataModel;
	private View rootView;
	/**
	 * Record last passed to the controller for deletion.
	 */
	private BloodOxygenLong selectedRecord;

	/**
	 * Host activity, cast in onAttach; used for dialogs, the adapter and showing detail fragments.
	 */
	private MeasureDataActivity measureActivity;

	/* The group position we are expanding */
	private int expandedGroup = -1;

	/* The number of groups currently expanded */
	private int expandedCount = 0;
	/**
	 * Keyed by group position with itself as value, so expanding the same group twice counts once;
	 * expandedCount is always set to its size.
	 */
	private Map<Integer, Integer> expandedGroups = new HashMap<Integer, Integer>();

	/* The selected child position when long click */
	private int selectedChildTime;
	/**
	 * Group index read from the long-pressed row's tag; together with selectedChildTime it picks
	 * the record to delete when the dialog is confirmed.
	 */
	private int selectedSumTimes;

	/* Height of every children item */
	private int childHeight;

	/** 日期管理 */
	private DateSwitchView dateSwitchView;
	/**
	 * Selected period and the bounds the date switcher allows, all in milliseconds; saved and
	 * restored across recreation.
	 */
	private long currentMillis, minMillis, maxMillis;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "onAttach");

		// The cast fails if the fragment is hosted by any other activity.
		this.measureActivity = (MeasureDataActivity) activity;
		this.dataModel = new BloodOxygenLongHistoryController();

		// Registered here and removed in onDestroy, so refresh events arrive only while the
		// fragment exists.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.e(TAG, "onCreateView");

		rootView = inflater.inflate(
				R.layout.fragment_oxygen_long_history_list, container, false);
		this.dateSwitchView = (DateSwitchView) rootView
				.findViewById(R.id.date_widget);
		this.listView = (ExpandableListView) rootView
				.findViewById(R.id.expandableListView_list);
		this.monthText = (TextView) rootView
				.findViewById(R.id.oxygen_history_list_top_month);
		this.monthStartText = (TextView) rootView
				.findViewById(R.id.oxygen_history_list_top_month_start);
		this.monthEndText = (TextView) rootView
				.findViewById(R.id.oxygen_history_list_top_month_end);
		this.sumTimesText = (TextView) rootView
				.findViewById(R.id.oxygen_history_list_top_sum_times);
		orientationImage = (ImageView) rootView
				.findViewById(R.id.oxygen_history_list_top_orientation);
		// The floating header starts with the pull-up icon; it stays hidden until a group is
		// expanded and scrolled to the top.
		orientationImage.setBackgroundResource(R.drawable.group_ic_pullup);
		headerLayout = (LinearLayout) rootView
				.findViewById(R.id.oxygen_history_list_top_group);
		this.emptyText = (TextView) rootView
				.findViewById(R.id.oxygen_history_list_text);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "onSaveInstanceState");

		// These keys are read back in onActivityCreated so the chosen period survives recreation.
		outState.putLong("date_cur_millis", currentMillis);
		outState.putLong("date_min_millis", minMillis);
		outState.putLong("date_max_millis", maxMillis);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated");

		// With saved state the previous range is reused; otherwise the range runs from the
		// earliest measurement to now, and the view starts at now.
		if (savedInstanceState != null) {
			this.currentMillis = savedInstanceState.getLong("date_cur_millis");
			this.minMillis = savedInstanceState.getLong("date_min_millis");
			this.maxMillis = savedInstanceState.getLong("date_max_millis");
		} else {
			maxMillis = System.currentTimeMillis();
			// With no measurement yet, the minimum equals now, so the switcher cannot move back.
			if (dataModel.getEarliestMeasureTime() == null) {
				minMillis = System.currentTimeMillis();
			} else {
				// The stored time is multiplied by 1000, so it is treated as seconds:
				// 1,500,000,000 becomes 1,500,000,000,000 ms.
				minMillis = dataModel.getEarliestMeasureTime() * 1000L;
			}

			currentMillis = maxMillis;
		}

		// The adapter must exist before postInitView triggers the first load, or the load would
		// not reach the list.
		initAdapter();
		postInitView();

		updateEmptyView(rootView);
	}

	private void initAdapter() {

		adapter = new BloodOxygenLongExpandableListAdapter(measureActivity);
		// An empty header row, added before setAdapter because older platform versions require
		// that order.
		View headerView = new View(measureActivity);
		/* MeasureStatisticals */
		adapter.setData(dataModel.getStatisticalList(),
				dataModel.getRecordGroups());
		// register adapter as observer of data changes
		dataModel.addObserver(adapter);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
	}

	/**
	 * Applies the date range to the switcher, loads data for currentMillis, and attaches every
	 * list and date listener; onClick calls it again in verbose mode.
	 */
	private void postInitView() {
		// Max is set before min and current so the current time is checked against the final
		// bounds.
		dateSwitchView.setMaxTime(maxMillis);
		dateSwitchView.setMinTime(minMillis);
		dateSwitchView.setTimeMillis(currentMillis);
		dateSwitchView.setOnClickListener(this);

		dataModel.loadData(currentMillis);
		Log.v(TAG, "postInitView:>" + DateUtils.formatDateTime(currentMillis));

		headerLayout.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnChildClickListener(new ChildClickHandler());
		listView.setOnItemLongClickListener(new ItemLongClickHandler());
		listView.setOnGroupExpandListener(new GroupExpandHandler());
		listView.setOnGroupCollapseListener(new GroupCollapseHandler());
		dateSwitchView.setOnDateChangeListener(new DateSwitchListener());
	}

	/**
	 * Collapsing each group also fires GroupCollapseHandler, which empties expandedGroups and
	 * resets expandedCount to zero.
	 */
	private void collapseAllGroups() {

		if (listView == null || adapter == null) {
			return;
		}

		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.collapseGroup(i);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "onDetach");
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		// The adapter is unregistered and the controller removed from the manager before the field
		// is cleared, so no later data change reaches a destroyed fragment.
		if (dataModel != null) {
			dataModel.deleteObserver(adapter);

			ControllerManager.getInstance().remove(dataModel);
			dataModel = null;
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);

		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		// A switcher click only reloads in verbose mode; a click on the floating header collapses
		// the group it shows, hides it, and scrolls back to that group.
		switch (v.getId()) {
		case R.id.date_widget:
			if (FrameworkFlags.verboseMode) {
				postInitView();
			}
			return;
		case R.id.oxygen_history_list_top_group:
			headerLayout.setVisibility(View.GONE);
			listView.collapseGroup(expandedGroup);
			listView.setSelectedGroup(expandedGroup);
			if (FrameworkFlags.verboseMode) {
				postInitView();
			}
			return;
		default:
			return;
		}
	}

	/**
	 * 该方法用于更新EmptyView的显示状态。
	 */
	public void updateEmptyView(View v) {
		// Driven by the monthly statistics list, so an empty list shows the empty-state text.
		if (dataModel.getStatisticalList().size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	/*
	 * Show delete dialog.
	 */
	private void showDeleteDialog(String title, String content,
			String positiveBtn, String negativeBtn) {

		// A dialog cannot be shown on a finishing activity, so the request is dropped.
		if (measureActivity.isFinishing()) {
			return;
		}

		// Title and texts are applied only when the dialog is first built; later calls reuse them.
		if (deleteDialog == null) {
			createDeleteDialog(title, content, positiveBtn, negativeBtn);
		}

		deleteDialog.show();
	}

	private void createDeleteDialog(String title, String content,
			String positive, String negative) {

		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				deleteDialog.dismiss();
				// Reads the selection fields when confirmed, so the most recent long press decides
				// which record is deleted.
				deleteRecord(selectedSumTimes, selectedChildTime);
			}

			@Override
			public void onCancel() {
				deleteDialog.dismiss();
			}
		};

		deleteDialog = new ConfirmDialog(measureActivity, 1, listener, title,
				content, positive, negative).create();
	}

	private void deleteRecord(int groupPosition, int childPosition) {
		// A group index at or past the group count deletes nothing.
		if (dataModel.getRecordGroups().size() <= groupPosition) {
			return;
		}

		selectedRecord = dataModel.getRecordGroups().get(groupPosition)
				.get(childPosition);
		dataModel.deleteRecord(selectedRecord, currentMillis,
				new OnCompleteListener() {

					@Override
					public void onComplete(int error, Object developerUseFlag) {
						// The callback may arrive after the fragment leaves its activity; UI work
						// is skipped then.
						if (getActivity() == null
								|| getActivity().isFinishing()) {
							return;
						}

						ErrorDialogManager.showErrorDialog(measureActivity, 13, error, true);

						// Only completion code 11403 refreshes the empty-state text here.
						if (error == 11403) {
							updateEmptyView(rootView);
						}
					}
				});
	}

	/* Opens the detail page of the clicked record. */
	class ChildClickHandler implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// Uses the measure UID of the clicked record to ask the module for its detail
			// fragment, and hides the history entry before showing it.
			String singleDetailUid = dataModel.getRecordGroups()
					.get(groupPosition).get(childPosition).getMeasureUID();
			ModuleController<?> module = DefaultModuleManager.getInstance()
					.getModuleByType(DeviceType2.OXYL);
			measureActivity.setHideHistoryEntry(true);
			measureActivity.showFragment(module
					.obtainSingleDetail(singleDetailUid));
			return true;
		}
	}

	class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Both tags are expected as Integer values on every row; a child time of -1 shows no
			// delete dialog.
			selectedChildTime = (Integer) view
					.getTag(R.id.oxygen_history_list_child_time);
			selectedSumTimes = (Integer) view
					.getTag(R.id.oxygen_history_list_sum_times);
			if (selectedChildTime != -1) {
				showDeleteDialog(getString(R.string.history_list_delete_title),
						getString(R.string.history_list_delete_content),
						getString(R.string.action_delete),
						getString(com.sellarel.mchat.R.string.action_cancel));
			}
			return true;
		}
	}

	/* Tracks the expanded groups. */
	class GroupExpandHandler implements ExpandableListView.OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {
			// The latest expanded group becomes the one the floating header and the header click
			// refer to.
			expandedGroup = groupPosition;
			expandedGroups.put(groupPosition, groupPosition);
			expandedCount = expandedGroups.size();
		}
	}

	/* Tracks the expanded groups. */
	class GroupCollapseHandler implements
			ExpandableListView.OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
			expandedGroups.remove(groupPosition);
			expandedCount = expandedGroups.size();
		}
	}

	/**
	 * Keeps the floating header in step with the list: the top row decides which group it shows
	 * and the row height it moves by.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the very top the real group row is visible, so the floating copy is hidden.
		if (firstVisibleItem == 0) {
			headerLayout.setVisibility(View.GONE);
		}
		int headerViewPosition = view.pointToPosition(0, 0);
		if (headerViewPosition != AdapterView.INVALID_POSITION) {
			long packedPosition = listView
					.getExpandableListPosition(headerViewPosition);
			int childPosition = ExpandableListView
					.getPackedPositionChild(packedPosition);
			int groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPosition);
			// The height is measured only when the top row is a group row, since the header is
			// moved by group-row height.
			if (childPosition == ExpandableListView.INVALID_POSITION) {
				childHeight = listView
						.getChildAt(
								headerViewPosition
										- listView.getFirstVisiblePosition())
						.getHeight();
			}
			// Until a group row has been measured, there is no height to offset by, so nothing
			// moves.
			if (childHeight == 0)
				return;
			if (expandedCount > 0) {
				expandedGroup = groupPosition;
				updateGroupHeader(groupPosition);
			}
			if (expandedCount == 0) {
				headerLayout.setVisibility(View.GONE);
			}
		}

		if (expandedGroup == -1)
			return;
		int state = computeHeaderTop();
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) headerLayout
				.getLayoutParams();
		// With childHeight 60 and the next group's top at 40, the margin becomes -20, pushing the
		// header up 20 pixels; with no next group in view it stays 0.
		mlp.topMargin = -(childHeight - state);
		headerLayout.setLayoutParams(mlp);
	}

	/**
	 * 更新分组头展示数据，在处理OnScroll
	 */
	private void updateGroupHeader(int groupPosition) {
		monthText.setText(dataModel.getStatisticalList().get(expandedGroup)
				.getMeasureMonth());

		String monthStart = dataModel.getStatisticalList().get(expandedGroup)
				.getMeasureMonthStart();
		String monthEnd = dataModel.getStatisticalList().get(expandedGroup)
				.getMeasureMonthEnd();
		monthStartText
				.setText(TimeFormatter.formatDayRange(monthStart, monthEnd));

		String measureSumTimes = dataModel.getStatisticalList()
				.get(expandedGroup).getMeasureSumTimes();
		sumTimesText.setText(DateUtils.formatSumTimes(measureSumTimes));

		if (expandedGroup == groupPosition
				&& listView.isGroupExpanded(groupPosition)) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 用于处理ListView在滑动时，为了显示底部无缝发送滚动样式，ListView的展示需要的相关处理。
	 * 
	 * @return 这个处理函数返回头部应该的滚动状态
	 */
	private int computeHeaderTop() {
		// Starts at the group-row height and probes the row just below that line on screen.
		int eight = childHeight;
		int groupPosition = expandedGroup;
		int headerViewPosition = listView.pointToPosition(0, eight);
		if (headerViewPosition != AdapterView.INVALID_POSITION) {
			long packedPosition = listView
					.getExpandableListPosition(headerViewPosition);
			int nextGroupPosition = ExpandableListView
					.getPackedPositionGroup(packedPosition);
			// Only a row from another group ends the current header early; its top then replaces
			// the full height.
			if (nextGroupPosition != groupPosition) {
				View nextGroupHeaderView = listView.getChildAt(headerViewPosition
						- listView.getFirstVisiblePosition());
				eight = nextGroupHeaderView.getTop();
			}
		}
		return eight;
	}

	@Override
	public void execute() {
		// The share reads these saved values, so they must be stored before the share runs.
		TemporaryData.save("share_type", 5);
		TemporaryData.save("measure_type", DeviceType2.OXYL.getKey());
		ReportEntity entity = new ReportEntity();
		Calendar c = Calendar.getInstance();
		// The year followed by the one-based month number padded to two digits.
		entity.curYearMonth = String.valueOf(c.get(Calendar.YEAR))
				+ String.format("%02d", c.get(Calendar.MONTH) + 1);
		TemporaryData.save(ReportEntity.class.getName(), entity);
		new BloodOxygenLongListShare(getActivity()).execute();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only these two property names reload the list; every other event is ignored.
		if ("property_refresh_my_modules".equals(evt.getPropertyName())
				|| "property_refresh_history_data".equals(evt.getPropertyName())) {
			Log.v(TAG,
					"receved event:" + evt.getPropertyName() + ">"
							+ DateUtils.formatDateTime(currentMillis));

			dataModel.loadData(currentMillis);

			// The load happens even when detached; only the empty-state view update waits for
			// attachment.
			if (!this.isDetached()) {
				updateEmptyView(rootView);
			}
		}
	}

	class DateSwitchListener implements DateSwitchView.OnDateChangeListener {

		@Override
		public void onDateChanged(long millis) {
			currentMillis = millis;
			// Reloads for the new period and collapses all groups so earlier expansion state does
			// not carry over to the new data.
			dataModel.loadData(currentMillis);
			Log.v(TAG, "onCurrentTime:>" + DateUtils.formatDateTime(currentMillis));

			collapseAllGroups();
		}

		@Override
		public void onLimitReached(Enum<?> limitType) {
			// Only reaching the minimum date shows an error dialog; reaching the maximum does
			// nothing.
			if (limitType == DateSwitchView.LimitType.REACHER_MINIMUM) {
				ErrorDialogManager.showErrorDialog(measureActivity, 13, 11401, true);
			}
		}
	}
}

/*
 * Shows blood oxygen history as month groups with expandable record rows, backed by the oxygen
 * module's cache controller. On attach the fragment takes that controller from the module manager
 * and registers for property changes. Once the activity exists, it builds an adapter that observes
 * the controller, sets the date widget's range and loads statistics for the current time. Date
 * changes and refresh events reload statistics, and a long press opens a confirm dialog that
 * deletes the pressed record. While the list scrolls, a floating header repeats the expanded group
 * at the top and is pushed up by the next group.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseIntArray;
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
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenHistoryController;
import com.sellarel.cloud.measure.bloodoxygen.adapter.BloodOxygenExpandableListAdapter;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BloodOxygenHistoryFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, ShareAction, PropertyChangeListener {

	private ExpandableListView listView;
	private BloodOxygenExpandableListAdapter adapter;
	private MeasureDataActivity activity;
	private TextView monthText;
	private TextView monthStartText;
	private TextView monthEndText;
	private TextView sumTimesText;
	private TextView errorTimesText;
	private TextView emptyView;
	private ImageView orientationIcon;
	private View rootView;
	private DateSwitchView dateSwitchView;

	private Dialog deleteDialog;
	private int headerHeight;
	/**
	 * Position of the group shown by the floating header; -1 until a group is expanded, and
	 * onScroll stops before positioning the header while it stays -1.
	 */
	private int expandedGroup = -1;
	private int expandedGroupCount = 0;
	/**
	 * Used as a set of expanded group positions (key equals value), so its size gives
	 * expandedGroupCount.
	 */
	private SparseIntArray expandedGroups = new SparseIntArray();

	private LinearLayout groupHeader = null;// 列表顶部悬浮显示的当前展开分组的头信息view

	private BloodOxygenHistoryController cacheController;

	/**
	 * Read from TemporaryData in onAttach and written straight back.
	 */
	private BloodOxygen singleRecord;
	private BloodOxygen selectedRecord;
	/**
	 * Group index of the long-pressed row, read from its view tag and passed to loadRecord as the
	 * group position.
	 */
	private int deleteSumTimes;
	/**
	 * Child index of the long-pressed row; -1 means the press opens no dialog.
	 */
	private int deleteChildTime;

	private ModuleController<?> moduleController;

	class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {

			expandedGroup = groupPosition;

			// Expanding a group that is already stored overwrites the same key, so the count does
			// not grow twice.
			expandedGroups.put(groupPosition, groupPosition);

			expandedGroupCount = expandedGroups.size();
		}
	}

	class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
			// Deleting a position that is not stored leaves the array unchanged.
			expandedGroups.delete(groupPosition);

			expandedGroupCount = expandedGroups.size();
		}
	}

	class DateChangeListener implements DateSwitchView.OnDateChangeListener {

		@Override
		public void onDateChanged(long time) {
			// The adapter observes the controller, so reloaded statistics reach the list without a
			// direct adapter call.
			cacheController.loadStatistics(time);
		}

		@Override
		public void onLimitReached(Enum<?> limitType) {
			// Only the minimum limit shows an error toast; reaching the maximum is silent.
			if (limitType == DateSwitchView.LimitType.REACHER_MINIMUM) {
				ErrorDialogManager.showErrorToast(activity, 13, 11401);
			}
		}
	}

	class ChildClickHandler implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
			// arg2 is the group index and arg3 the child index into the controller's nested child
			// lists.
			String measureUID = cacheController.getChildData().get(arg2).get(arg3).getMeasureUID();
			// The activity is told to hide its history entry before the detail fragment is shown.
			activity.setHideHistoryEntry(true);
			activity.showFragment(moduleController.obtainSingleDetail(measureUID));
			return true;
		}
	}

	class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			deleteChildTime = (Integer) arg1.getTag(R.id.oxygen_history_list_child_time);
			deleteSumTimes = (Integer) arg1.getTag(R.id.oxygen_history_list_sum_times);
			if (deleteChildTime != -1) {
				showDeleteDialog(getString(R.string.history_list_delete_title),
						getString(R.string.history_list_delete_content), getString(R.string.action_delete),
						getString(com.sellarel.mchat.R.string.action_cancel));
			}
			// The press is consumed even when no dialog opens.
			return true;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureDataActivity) activity;

		// If the key is present its record is kept; either way the key exists after the save,
		// possibly holding null.
		if (TemporaryData.containsKey(TemporaryData.SINGLE_BO)) {
			singleRecord = (BloodOxygen) TemporaryData.get(TemporaryData.SINGLE_BO);
		}
		TemporaryData.save(TemporaryData.SINGLE_BO, singleRecord);

		// Paired with the removal in onDestroy.
		PropertyCenter.getInstance().addPropertyChangeListener(this);

		moduleController = DefaultModuleManager.getInstance().getModuleByType(DeviceType2.OXY);
		// The cast needs the oxygen module to supply a BloodOxygenHistoryController.
		cacheController = (BloodOxygenHistoryController) moduleController.getCacheController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_oxygen_history_list, container, false);
		dateSwitchView = (DateSwitchView) rootView.findViewById(R.id.date_widget);
		listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView_list);

		monthText = (TextView) rootView.findViewById(R.id.oxygen_history_list_top_month);
		monthStartText = (TextView) rootView.findViewById(R.id.oxygen_history_list_top_month_start);
		monthEndText = (TextView) rootView.findViewById(R.id.oxygen_history_list_top_month_end);
		sumTimesText = (TextView) rootView.findViewById(R.id.oxygen_history_list_top_sum_times);
		errorTimesText = (TextView) rootView.findViewById(R.id.oxygen_history_list_top_error_times);
		orientationIcon = (ImageView) rootView.findViewById(R.id.oxygen_history_list_top_orientation);
		orientationIcon.setBackgroundResource(R.drawable.group_ic_pullup);
		groupHeader = (LinearLayout) rootView.findViewById(R.id.oxygen_history_list_top_group);

		emptyView = (TextView) rootView.findViewById(R.id.oxygen_history_list_text);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must observe the controller before bindListeners calls loadStatistics, or
		// the first load would not reach the list.
		setupAdapter();
		bindListeners();
		updateEmptyView(rootView);
	}

	private void setupAdapter() {
		adapter = new BloodOxygenExpandableListAdapter(activity);
		View headerView = new View(activity);
		// The adapter gets the controller's lists and is then notified by the controller when they
		// change.
		adapter.setData(cacheController.getGroupData(), cacheController.getChildData());
		cacheController.addObserver(adapter);
		// The blank header view shifts flat list positions by one, which is why scroll handling
		// converts positions with getExpandableListPosition.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
	}

	private void bindListeners() {
		dateSwitchView.setMaxTime(System.currentTimeMillis());

		// Null means no stored first measurement, so the minimum equals the maximum; otherwise
		// seconds become milliseconds, e.g. 1600000000 becomes 1600000000000.
		if (cacheController.readFirstMeasureTime() == null) {
			dateSwitchView.setMinTime(System.currentTimeMillis());
		} else {
			dateSwitchView.setMinTime(cacheController.readFirstMeasureTime() * 1000L);
		}
		cacheController.loadStatistics(System.currentTimeMillis());

		groupHeader.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnChildClickListener(new ChildClickHandler());
		listView.setOnItemLongClickListener(new ItemLongClickHandler());
		listView.setOnGroupExpandListener(new GroupExpandListener());
		listView.setOnGroupCollapseListener(new GroupCollapseListener());
		dateSwitchView.setOnDateChangeListener(new DateChangeListener());
	}

	/**
	 * Deletes the record at (group, child) rather than loading it; only the group index is checked
	 * against the data size.
	 */
	private void loadRecord(int postion, int child) {
		if (cacheController.getChildData().size() <= postion) {
			return;
		}
		selectedRecord = cacheController.getChildData().get(postion).get(child);
		// The current widget time is passed with the record so the controller can reload that
		// period after deleting.
		cacheController.deleteRecord(selectedRecord, dateSwitchView.getTime(), new OnCompleteListener() {
			@Override
			public void onComplete(int errorCode, Object result) {
				// The callback can arrive after the fragment's activity has gone, so nothing is
				// shown then.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				ErrorDialogManager.showErrorToast(activity, 13, errorCode);
				// Only error code 11403 triggers an empty-view refresh after the toast.
				if (errorCode == 11403) {
					updateEmptyView(rootView);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the floating header collapses the group it shows and scrolls the list to that
		// group.
		if (id == R.id.oxygen_history_list_top_group) {
			groupHeader.setVisibility(View.GONE);
			listView.collapseGroup(expandedGroup);
			listView.setSelectedGroup(expandedGroup);
		}
	}

	@Override
	public void onDestroy() {
		if (cacheController != null) {
			// Detaching the adapter stops controller updates from reaching a destroyed list.
			cacheController.deleteObserver(adapter);
			cacheController = null;
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	public void updateEmptyView(View view) {

		// The empty text is shown only when the controller has no month groups.
		if (cacheController.getGroupData().size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Built once; the texts from the first call stay in use for every later show.
	 */
	private void createDeleteDialog(String title, String content, String ok, String cancel) {
		ConfirmDialog.ConfirmDialogListener cdl = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				deleteDialog.dismiss();
				// Passes the stored group index first and the child index second, matching
				// loadRecord's parameters.
				loadRecord(deleteSumTimes, deleteChildTime);
			}

			@Override
			public void onCancel() {
				deleteDialog.dismiss();
			}
		};
		deleteDialog = new ConfirmDialog(activity, 1, cdl, title, content, ok, cancel)
				.create();
	}

	private void showDeleteDialog(String title, String content, String ok, String cancel) {
		if (activity.isFinishing())
			return;
		if (deleteDialog == null) {
			createDeleteDialog(title, content, ok, cancel);
		}
		deleteDialog.show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// At the very top of the list the real group row is visible, so the floating copy is
		// hidden.
		if (firstVisibleItem == 0) {
			groupHeader.setVisibility(View.GONE);
		}

		int groupPosition;
		int childPosition;
		long packedPosition;
		int groupPositionCopy;

		// Flat position of the row touching the list's top edge, counting the blank header view.
		int positionView = view.pointToPosition(0, 0);
		if (positionView != AdapterView.INVALID_POSITION) {

			packedPosition = listView.getExpandableListPosition(positionView);
			childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
			groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
			groupPositionCopy = groupPosition;
			// When the top row is a group row, its height is taken as the floating header's
			// height.
			if (childPosition == AdapterView.INVALID_POSITION) {
				View itemView = listView.getChildAt(positionView - listView.getFirstVisiblePosition());
				headerHeight = itemView.getHeight();
			}

			// Until a group row has been measured, the header cannot be placed.
			if (headerHeight == 0)
				return;

			if (expandedGroupCount > 0) {
				// While any group is expanded, the group at the top becomes the one the floating
				// header describes.
				expandedGroup = groupPositionCopy;
				updateGroupHeader(groupPosition);
			}

			if (expandedGroupCount == 0) {
				groupHeader.setVisibility(View.GONE);
			}
		}

		if (expandedGroup == -1) {
			return;
		}

		int headerTop = getHeaderTop();
		ViewGroup.MarginLayoutParams marParam = (ViewGroup.MarginLayoutParams) groupHeader.getLayoutParams();
		// With a header height of 120 and the next group's top at 80, the margin is -40, pushing
		// the header up 40 pixels; with no next group below, the top equals the height and the
		// margin is 0.
		marParam.topMargin = -(headerHeight - headerTop);
		groupHeader.setLayoutParams(marParam);
	}

	/**
	 * Texts come from expandedGroup, but the header is shown only if that equals groupPosition and
	 * the group is expanded.
	 */
	private void updateGroupHeader(int groupPosition) {
		monthText.setText(cacheController.getGroupData().get(expandedGroup).getMeasureMonth());
		String start = cacheController.getGroupData().get(expandedGroup).getMeasureMonthStart();
		String end = cacheController.getGroupData().get(expandedGroup).getMeasureMonthEnd();
		monthStartText.setText(TimeFormatter.formatDayRange(start, end));
		String sumTimes = cacheController.getGroupData().get(expandedGroup).getMeasureSumTimes();
		sumTimesText.setText(DateUtils.formatSumTimes(sumTimes));
		String errorTimes = cacheController.getGroupData().get(expandedGroup).getMeasureExceptionTimes();
		errorTimesText.setText(DateUtils.formatSumTimes(errorTimes));
		if (expandedGroup == groupPosition && listView.isGroupExpanded(groupPosition)) {
			groupHeader.setVisibility(View.VISIBLE);
		} else {
			groupHeader.setVisibility(View.GONE);
		}
	}

	// 下一分组到达悬浮头下方时，返回其顶部位置，用于将悬浮头向上推
	private int getHeaderTop() {
		int topPosition = headerHeight;
		// Probes the row just below the floating header's bottom edge.
		int topGroupPosition = listView.pointToPosition(0, headerHeight);
		if (topGroupPosition != AdapterView.INVALID_POSITION) {
			long packedPosition = listView.getExpandableListPosition(topGroupPosition);
			int nowGroup = ExpandableListView.getPackedPositionGroup(packedPosition);
			// A row from a different group defines where the floating header must end; within the
			// same group the full height is kept.
			if (nowGroup != expandedGroup) {
				View nowView = listView.getChildAt(topGroupPosition - listView.getFirstVisiblePosition());
				topPosition = nowView.getTop();
			}
		}
		return topPosition;
	}

	@Override
	public void execute() {
		// Sharing shows a tip toast.
		ErrorDialogManager.showTipToast(getActivity(), R.string.list_no_stare);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("property_refresh_my_modules".equals(event.getPropertyName())
				|| "property_refresh_history_data".equals(event.getPropertyName())) {
			// Either refresh event reloads statistics for the date the widget currently shows.
			cacheController.loadStatistics(dateSwitchView.getTime());
			// The empty-view update is skipped while the fragment is detached.
			if (!isDetached()) {
				updateEmptyView(rootView);
			}
		}
	}

}

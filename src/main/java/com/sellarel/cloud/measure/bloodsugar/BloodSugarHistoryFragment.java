/*
 * Shows blood sugar history as an expandable list, with each group paired with a statistics entry
 * from the blood sugar cache controller. onAttach gets that controller from the module manager and
 * registers for property events. onActivityCreated binds the adapter as an observer of the
 * controller, sets the date range, loads data for now and wires the listeners. Date changes and
 * refresh events reload through loadByTime, while scrolling keeps a pinned group header in step
 * with the topmost expanded group. Long press opens a delete dialog, child click opens a detail
 * fragment, and onDestroy removes both registrations.
 */
package com.sellarel.cloud.measure.bloodsugar;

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

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.bloodsugar.adapter.SugarListExpandableAdapter;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarCacheController;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类用于数据列表展示。
 */
public class BloodSugarHistoryFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, ShareAction, PropertyChangeListener {

	// 界面
	private SugarListExpandableAdapter adapter;
	private ExpandableListView listView;
	/**
	 * Pixel height of a group row, measured in onScroll when a group row is at the top; it stays
	 * zero until then, and onScroll stops early while it is zero.
	 */
	private int headerHeight;
	private TextView monthText;
	private TextView monthStartText;
	private TextView monthEndText;

	private TextView sumTimesText,errorTimesText;
	private TextView emptyText;
	// 上下文
	private MeasureDataActivity activity;
	//血糖缓存类
	private BloodSugarCacheController cacheController;
	// 记录当前展开来的组
	private int expandedGroup = 0;
	/**
	 * Mirrors expandedGroups.size(); onScroll only refreshes the pinned statistics while this is
	 * above zero.
	 */
	private int expandedGroupCount = 0;
	/**
	 * Used as a set of expanded group positions: key and value are the same position, so expanding
	 * a group twice still counts once.
	 */
	private Map<Integer, Integer> expandedGroups = new HashMap<Integer, Integer>();

	// 需要删除的数据的位置
	private int deleteChildPosition, deleteGroupPosition;
	// 当前要删除的血糖数据
	private BloodSugar selectedSugar;
	/**
	 * Pinned header overlay; onScroll gives it a negative top margin to slide it up as the next
	 * group arrives.
	 */
	private LinearLayout groupHeaderLayout = null;

	// 动态加载timestamp
	private DateSwitchView dateSwitch;
	/**
	 * 暂存的单条血糖数据
	 */
	private BloodSugar singleSugar;

	private View rootView;

	// 仪器控制器
	private ModuleController<?> moduleController;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MeasureDataActivity; any other host throws
		// ClassCastException here.
		this.activity = (MeasureDataActivity) activity;
		moduleController = DefaultModuleManager.getInstance().getModuleByType(DeviceType2.BS);
		// The cast assumes the blood sugar module hands out a BloodSugarCacheController.
		cacheController = (BloodSugarCacheController) moduleController.getCacheController();

		// 获取特定数据
		if (TemporaryData.containsKey(TemporaryData.SINGLE_BS)) {
			singleSugar = (BloodSugar) TemporaryData.get(TemporaryData.SINGLE_BS);
		}
		// Writes the value back under the same key, so when the key was absent a null is stored.
		TemporaryData.save(TemporaryData.SINGLE_BS, singleSugar);

		// Stays registered until onDestroy, so refresh events can arrive while the fragment is not
		// visible.
		PropertyCenter.getInstance().addPropertyChangeListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_bloodsugar_history_list, container, false);
		dateSwitch = (DateSwitchView) rootView.findViewById(R.id.date_widget);
		listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView_list);
		monthText = (TextView) rootView.findViewById(R.id.sugar_history_list_top_month);
		monthStartText = (TextView) rootView.findViewById(R.id.sugar_history_list_top_month_start);
		monthEndText = (TextView) rootView.findViewById(R.id.sugar_history_list_top_month_end);

		sumTimesText = (TextView) rootView.findViewById(R.id.sugar_history_list_top_sum_times);
		errorTimesText = (TextView) rootView.findViewById(R.id.sugar_history_list_top_error_times);
		groupHeaderLayout = (LinearLayout) rootView.findViewById(R.id.sugar_history_list_top_group);
		
		emptyText = (TextView) rootView.findViewById(R.id.sugar_history_list_text);
		return rootView;
	}

	@Override
	protected void onVisible() {
		// When the arguments carry "bs_list", the action bar is left untouched.
		if (getArguments() != null && getArguments().containsKey("bs_list")) {
			// 带有列表参数时不设置actionbar
			return;
		}
		ActionBar mActionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View custom_actionbar = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image,
				null);
		TextView title = (TextView) custom_actionbar.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(getString(R.string.history_list_sugar_title));
		// Only in verbose mode does tapping the title reach the onClick branch that deletes every
		// cached record.
		if (FrameworkFlags.verboseMode) {
			title.setOnClickListener(this);
		} else {
			title.setOnClickListener(null);
		}
		ImageButton lef = (ImageButton) custom_actionbar.findViewById(com.sellarel.widget.R.id.actionbar_left);
		lef.setImageResource(R.drawable.public_ic_back);
		lef.setOnClickListener(this);
		mActionBar.setCustomView(custom_actionbar, layoutParams);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		View v = mActionBar.getCustomView();
		// Removes the toolbar content insets so the custom view spans the full width; the cast
		// assumes the parent is a Toolbar.
		if (v != null && v.getParent() != null) {
			Toolbar parent = (Toolbar) v.getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// bindListView runs before initListAndDateSwitch so the adapter is already an observer
		// when the first loadByTime is issued.
		super.onActivityCreated(savedInstanceState);
		// 绑定到listview
		bindListView();
		initListAndDateSwitch();
		// 判断列表是否为0，控制建议显示与否
		updateEmptyView(rootView);
	}

	/**
	 * 绑定数据到ListView
	 */
	private void bindListView() {
		adapter = new SugarListExpandableAdapter(activity);
		// 加上假的header
		View dummyHeader = new View(activity);
		// The adapter receives both the statistics list and the grouped list, and later updates
		// arrive through the observer registration.
		adapter.setData(cacheController.getStatisticsList(), cacheController.getGroupedSugarList());
		cacheController.addObserver(adapter);
		// The empty header occupies flat position 0, so group rows start at flat position 1;
		// onScroll hides the pinned header whenever position 0 is first visible.
		listView.addHeaderView(dummyHeader);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
	}

	/**
	 * 日期切换和数据变化或者修改
	 */
	private void initListAndDateSwitch() {
		dateSwitch.setMaxTime(System.currentTimeMillis());
		// With no recorded measurement the minimum equals now, so the date switch cannot move
		// backwards.
		if (cacheController.getMinMeasureTime() == null) {
			dateSwitch.setMinTime(System.currentTimeMillis());
		} else {
			// The stored time is in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms with no int overflow.
			long time = cacheController.getMinMeasureTime() * 1000L;
			dateSwitch.setMinTime(time);
		}
		// Loads the period containing the current time as the first display.
		cacheController.loadByTime(System.currentTimeMillis());
		groupHeaderLayout.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnChildClickListener(new ChildClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		listView.setOnGroupExpandListener(new GroupExpandListener());
		listView.setOnGroupCollapseListener(new GroupCollapseListener());

		dateSwitch.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener() {
			@Override
			public void onDateChanged(long current) {
				cacheController.loadByTime(current);
			}

			@Override
			public void onLimitReached(Enum<?> limit) {
				if (limit == DateSwitchView.LimitType.REACHER_MINIMUM) {
					// Shown only when the user tries to move before the earliest measurement.
					ErrorDialogManager.showErrorToast(activity, 13, 11401);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Both the property listener and the adapter observer are removed so neither source keeps
		// calling into a destroyed fragment.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		if (cacheController != null) {
			cacheController.deleteObserver(adapter);
			cacheController = null;
		}
		super.onDestroy();
	}

	/**
	 * 监听ListView滚动事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position 0 is the dummy header, meaning the list is scrolled to its top.
		if (firstVisibleItem == 0) {
			groupHeaderLayout.setVisibility(View.GONE);
		}
		// 取出屏幕中位于最顶端的item的位置
		int itemPosition = view.pointToPosition(0, 0);
		if (itemPosition != AdapterView.INVALID_POSITION) {
			// 将一个平面的列表位置转化为一个ExpandList位置（可以展开的列表）
			long pos = listView.getExpandableListPosition(itemPosition);
			// 获取一个应用于一个ExpandList位置的Packed位置的子项
			int childPostition = ExpandableListView.getPackedPositionChild(pos);
			// 获取一个应用于一个ExpandList位置的Packed位置的组
			int groupPostition = ExpandableListView.getPackedPositionGroup(pos);
			View groupView;
			// A child position of INVALID_POSITION means the top row is a group row, so its height
			// can be measured.
			if (childPostition == AdapterView.INVALID_POSITION) {
				// 当前窗口显示组项，初始化heightHeader
				groupView = listView.getChildAt(itemPosition - listView.getFirstVisiblePosition());
				headerHeight = groupView.getHeight();
			}
			if (headerHeight == 0) {
				return;
			}
			// 记录当前展开的group position
			if (expandedGroupCount > 0) {
				expandedGroup = groupPostition;
				// 更新stat
				updateStatistics(groupPostition);
			}
			// 如果没有组具有展开状态，则GroupHeader View隐藏，
			if (expandedGroupCount == 0) {
				groupHeaderLayout.setVisibility(View.GONE);
			}
		}
		// 未显示，则不处理
		if (expandedGroup == -1) {
			return;
		}
		// next is the top of the following group's row, or headerHeight when nothing pushes.
		int next = computeHeaderTop();

		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) groupHeaderLayout
				.getLayoutParams();
		// 设置滑动过程中，固定的GroupHeader的按钮
		marginLayoutParams.topMargin = -(headerHeight - next);
		groupHeaderLayout.setLayoutParams(marginLayoutParams);
	}

	/**
	 * 计算固定组头下方的下一个组的顶端位置，用于推动固定的组头。
	 */
	private int computeHeaderTop() {
		// Defaulting to headerHeight yields a zero margin in onScroll, leaving the header fully
		// shown.
		int next = headerHeight;
		// Probes the row just below the pinned header's bottom edge.
		int headerPosition = listView.pointToPosition(0, headerHeight);

		if (headerPosition != AdapterView.INVALID_POSITION) {
			long pos = listView.getExpandableListPosition(headerPosition);
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
			// Only a row of a different group pushes the header; a child of the same group leaves
			// next at headerHeight.
			if (groupPosition != expandedGroup) {
				View view = listView.getChildAt(headerPosition - listView.getFirstVisiblePosition());
				// 获取View对象了解其位置属性
				next = view.getTop();
			}
		}
		return next;

	}

	/**
	 * 回退
	 */
	private void goBack() {
		activity.handleBack();
	}

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			goBack();
		} else if (id == com.sellarel.profile.R.id.actionbar_title) {
			// A limit of Integer.MAX_VALUE makes the read return every cached record, all of which
			// are then deleted asynchronously.
			DataQuery rangedata = new DataQuery<>();
			rangedata.setLimit(Integer.MAX_VALUE);
			List<BloodSugar> measures = cacheController
					.getCache().read(rangedata);
			cacheController.getCache().asyncDelete(measures);
		} else if (id == R.id.sugar_history_list_top_group) {
			// Hides the pinned header at once, collapses its group and scrolls that group's row to
			// the top.
			groupHeaderLayout.setVisibility(View.GONE);
			// 用于组被点击之后立即隐藏，并折叠上面的组。
			listView.collapseGroup(expandedGroup);
			listView.setSelectedGroup(expandedGroup);
		}
	}

	/**
	 * 删除血糖数据
	 * 
	 * @param groupPostion
	 * @param childPosition
	 */
	private void deleteSugar(final int groupPostion, final int childPosition) {
		//除去分组数组越界的情况
		if(cacheController.getGroupedSugarList().size() <= groupPostion) {
			return;
		}
		selectedSugar = cacheController.getGroupedSugarList().get(groupPostion).get(childPosition);
		// The current date switch time is passed along with the record to delete.
		cacheController.deleteMeasure(selectedSugar, dateSwitch.getTime(), new OnCompleteListener() {

			@Override
			public void onComplete(int result, Object object) {
				// The callback can arrive after the fragment has left its activity; nothing is
				// shown then.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				ErrorDialogManager.showErrorToast(activity, 13, result);

				switch (result) {
				// Only this result code refreshes the empty text; every result code is shown as a
				// toast first.
				case 11403:
					updateEmptyView(rootView);
					break;
				default:
					break;
				}
			}
		});
	}

	/*
	 * 弹出对话框删除面板
	 */
	private void showDeleteDialog() {
		// Skips the dialog when the activity reports itself inactive.
		if (!activity.isActive) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.history_list_delete_title));
		builder.setMessage(getString(R.string.history_list_delete_content));
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the positions stored by the long press listener at the moment the button is
				// pressed.
				deleteSugar(deleteGroupPosition,deleteChildPosition);
			}
		});
		builder.setNegativeButton(getString(com.sellarel.mchat.R.string.action_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 不处理任何事件
			}
		});
		builder.create().show();

	}

	// 更新固定组头的统计信息
	private void updateStatistics(int groupPosition) {
		// Statistics come from expandedGroup, not the parameter; in onScroll the two are equal
		// because expandedGroup was just set.
		monthText.setText(this.cacheController.getStatisticsList().get(expandedGroup).getMeasureMonth());
		String month_Start = cacheController.getStatisticsList().get(expandedGroup).getMeasureMonthStart();
		String month_end = cacheController.getStatisticsList().get(expandedGroup).getMeasureMonthEnd();
		monthStartText.setText(TimeFormatter.formatDayRange(month_Start, month_end));

		String measureSumTimes = cacheController.getStatisticsList().get(expandedGroup).getMeasureSumTimes();
		sumTimesText.setText(DateUtils.formatCount(measureSumTimes));

		String measureExceptionTimes = cacheController.getStatisticsList().get(expandedGroup).getMeasureExceptionTimes();
		errorTimesText.setText(DateUtils.formatCount(measureExceptionTimes));

		// The header is shown only when groupPosition is the tracked group and that group is
		// currently expanded; otherwise it is hidden.
		if (expandedGroup == groupPosition) {
			if (listView.isGroupExpanded(groupPosition)) {
				groupHeaderLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		groupHeaderLayout.setVisibility(View.GONE);

	}

	/**
	 * 判断列表是否为0，以方便控制建议显示与否
	 */
	public void updateEmptyView(View rootView) {
		// Emptiness is judged by the statistics list, one entry per group.
		if(cacheController.getStatisticsList().size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * 实现分享接口函数，显示提示信息
	 */
	@Override
	public void execute() {
		// Sharing is not offered from this list; a tip toast is shown instead.
		ErrorDialogManager.showTipToast(getActivity(), R.string.list_no_stare);
	}

	/**
	 * 监听刷新模块和刷新历史数据的属性变化
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("property_refresh_my_modules".equals(event.getPropertyName())
				|| "property_refresh_history_data".equals(event.getPropertyName())) {
			// Either refresh event reloads the period currently shown by the date switch.
			cacheController.loadByTime(dateSwitch.getTime());
			// The empty text is updated only while the fragment is attached.
			if (!isDetached()) {
				updateEmptyView(rootView);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * 点击各组折叠按钮加保留组的标识
	 */
	class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			// The most recently expanded group becomes the tracked group for the pinned header.
			expandedGroup = groupPosition;
			expandedGroups.put(groupPosition, groupPosition);
			expandedGroupCount = expandedGroups.size();
		}

	}

	/**
	 * 组的各标识的清除操作
	 */
	class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
			// Collapsing leaves expandedGroup unchanged; only the count drops.
			expandedGroups.remove(groupPosition);
			expandedGroupCount = expandedGroups.size();
		}

	}

	/**
	 * 跳转到详情
	 * 
	 */
	class ChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The measure UID is looked up by group and child index in the grouped list, then used
			// to build the detail fragment.
			String muid = cacheController.getGroupedSugarList().get(groupPosition).get(childPosition).getMeasureUID();
			activity.setHideHistoryEntry(true);
			activity.showFragment(moduleController.obtainSingleDetail(muid));
			// Returning true marks the click as handled.
			return true;
		}

	}

	/**
	 * 长按删除
	 * 
	 */
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions come from tags on the row view rather than from the flat position
			// argument.
			deleteChildPosition = (Integer) view.getTag(R.id.sugar_history_list_child_time);
			deleteGroupPosition = (Integer) view.getTag(R.id.sugar_history_list_sum_times);
			// A child tag of -1 skips the dialog.
			if (deleteChildPosition != -1) {
				showDeleteDialog();
			}
			// Returning true consumes every long press, even when no dialog is shown.
			return true;
		}

	}

}

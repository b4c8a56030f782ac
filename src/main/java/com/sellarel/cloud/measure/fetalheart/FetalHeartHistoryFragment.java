/*
 * Shows the fetal heart measurement history as an expandable list grouped by month, backed by the
 * group and child lists of a shared FetalHeartController. onAttach takes the host activity and
 * controller and registers for property changes. onCreateView inflates the views, and
 * onActivityCreated wires the adapter to the controller before configuring listeners. The date
 * switcher, property events and deletions all rebuild or change the controller's data, which the
 * adapter observes. While scrolling, a floating month bar is kept over the list, and a long press
 * on a record offers deletion.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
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
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalheart.adapter.FetalHeartListExpandableAdapter;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartController;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 胎心测量记录
 */
public class FetalHeartHistoryFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, ShareAction,
		PropertyChangeListener {

	/**
	 * Its current time is what propertyChange passes to rebuildStatistics and what deleteHistory
	 * passes to saveRecord; configureViews bounds it between the first measurement and now.
	 */
	private DateSwitchView dateSwitch;

	private ExpandableListView listView;
	private FetalHeartListExpandableAdapter adapter;

	private LinearLayout topGroupLayout;

	private TextView monthText;
	private TextView monthStartText;
	private TextView monthEndText;
	private TextView sumTimesText;
	private TextView emptyText;

	private View rootView;
	/**
	 * Group whose month is shown in the floating bar; set on expand and while scrolling, and
	 * collapsed when the bar is tapped.
	 */
	private int groupPosition = 0;
	private int expandedGroupCount = 0;
	/**
	 * Keys are group positions and the stored values are not used, so expanding the same group
	 * twice still counts once in expandedGroupCount.
	 */
	private SparseIntArray expandedGroups = new SparseIntArray();// 用来记录展开的group的位置
	/**
	 * Height of the last group row seen at the top of the list; onScroll does nothing with the bar
	 * while it is still zero.
	 */
	private int headerHeight;

	private FetalHeart singleFetalHeart;
	/**
	 * Copied from the long-pressed row's tags: sumTimes indexes the outer child-data list (a
	 * group), childTime the record inside it, and a childTime of -1 marks a row with nothing to
	 * delete.
	 */
	private int sumTimes, childTime;//删除数据时用到

	private FetalHeartController cacheController;//胎心缓存控制器
	private MeasureDataActivity measureActivity;
	private FetalHeart selectedHeart; //选中待删除的胎心数据

	@Override
	protected void onVisible() {
		// Rebuilds the action bar each time the fragment becomes visible: back, start-measure and
		// a hidden share button, all routed to onClick.
		ActionBar actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		
		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		final TextView actionbar_title = (TextView) customView.findViewById(R.id.actionbar_title);
		actionbar_title.setText(getResources().getString(com.sellarel.mcloud.rafy.R.string.module_fetaldoppler));
		
		ImageButton left = (ImageButton) customView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		ImageButton measure = (ImageButton) customView.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
		ImageButton right = (ImageButton) customView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		
		left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		measure.setImageResource(com.sellarel.mcloud.rafy.R.drawable.settingview_navibar_ic_detect);
		right.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
		
		//不再显示分享点
		right.setVisibility(View.GONE);
		
		left.setOnClickListener(this);
		measure.setOnClickListener(this);
		right.setOnClickListener(this);

		actionBar.setCustomView(customView, lp);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		actionBar.setDisplayShowCustomEnabled(true);
		
		// Zeroing the toolbar insets lets the custom view span the whole bar; the parent is cast
		// to Toolbar, so it must be one.
		if(actionBar.getCustomView()!=null){
			if(actionBar.getCustomView().getParent()!=null){
				((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureDataActivity, or this cast throws.
		measureActivity = (MeasureDataActivity) activity;

		// Whatever was read is saved back under the same key, so a null is stored when the key was
		// absent.
		if (TemporaryData.containsKey(TemporaryData.SINGLE_FH)) {
			singleFetalHeart = (FetalHeart) TemporaryData.get(TemporaryData.SINGLE_FH);
		}
		TemporaryData.save(TemporaryData.SINGLE_FH, singleFetalHeart);
		
		// The FH module's cache controller supplies the grouped data used by the adapter, the
		// click handlers and deletion.
		cacheController = (FetalHeartController) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FH).getCacheController();

		// Registered here and removed in onDestroy.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(
				com.sellarel.mcloud.rafy.R.layout.fragment_fhr_history_list, container, false);

		dateSwitch = (DateSwitchView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.date_widget);
		listView = (ExpandableListView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.expandableListView_list);

		monthText = (TextView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month);
		monthStartText = (TextView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month_start);
		monthEndText = (TextView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month_end);
		sumTimesText = (TextView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_sum_times);
		topGroupLayout = (LinearLayout) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_group);
		emptyText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_text);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created and registered as an observer before configureViews rebuilds the
		// statistics.
		setupAdapter();
		configureViews();
		updateEmptyView(rootView);
	}

	private void setupAdapter() {
		adapter = new FetalHeartListExpandableAdapter(
				measureActivity);
		// An empty view used as the list header; it occupies flat position 0, shifting every group
		// and child row down by one.
		View headerView = new View(measureActivity);

		adapter.setData(cacheController.getGroupData(), cacheController.getChildData());
		cacheController.addObserver(adapter);

		// The header is added before setAdapter because older platform versions reject headers
		// added after an adapter is set.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// 隐藏自带的指示器
		listView.setGroupIndicator(null);
	}

	private void configureViews() {
		// 最大日期
		dateSwitch.setMaxTime(System.currentTimeMillis());
		
		// No first measurement means no records, so the minimum equals now and the switcher cannot
		// move back.
		if (cacheController.getFirstMeasureTime()== null) {
			dateSwitch.setMinTime(System.currentTimeMillis());
		} else {
			// The first measure time is in seconds and is scaled to milliseconds, e.g.
			// 1,500,000,000 becomes 1,500,000,000,000.
			dateSwitch.setMinTime(cacheController.getFirstMeasureTime() * 1000L);
		}
	
		// Builds the statistics for today; the adapter, already observing, picks up the result.
		cacheController.rebuildStatistics(System.currentTimeMillis());
		
		topGroupLayout.setOnClickListener(this);
		listView.setOnScrollListener(this);

		// 列表点击事件，进入详情
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child data is a list per group, so groupPosition picks the month list and
				// childPosition the record whose UID opens the detail view.
				String measureUID = ((FetalHeart) ((List) cacheController.getChildData().get(groupPosition)).get(childPosition)).getMeasureUID();
				measureActivity.setHideHistoryEntry(true);
				
				ModuleController<?> moduleController = DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FH);
				measureActivity.showFragment(moduleController.obtainSingleDetail(measureUID));
				return true;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both tags are unboxed from the row view; the position argument is not used.
				childTime = (Integer) view
						.getTag(com.sellarel.mcloud.rafy.R.id.tv_fhr_history_list_child_time);
				sumTimes = (Integer) view
						.getTag(com.sellarel.mcloud.rafy.R.id.tv_fhr_history_list_sum_times);
				if (childTime!=-1) {
					showDeleteDialog();
				}
				return true;
			}
		});

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int position) {
				groupPosition = position;
				// Recount after each change so onScroll can tell whether any group is still open.
				expandedGroups.put(position, position);
				expandedGroupCount = expandedGroups.size();
			}
		});

		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int position) {
				expandedGroups.delete(position);
				expandedGroupCount = expandedGroups.size();
			}
		});

		dateSwitch.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener() {

			@Override
			public void onLimitReached(Enum<?> type) {
				// Only the minimum limit produces an error toast; reaching the maximum is silent.
				if(type== DateSwitchView.LimitType.REACHER_MINIMUM){
					ErrorDialogManager.showErrorToast(measureActivity, 13, 11401);
				}
			}
			
			@Override
			public void onDateChanged(long currentTimeMillis) {
				
				cacheController.rebuildStatistics(currentTimeMillis);
            }
			
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (cacheController != null) {
			// This removes the observer added in setupAdapter, and the property listener from
			// onAttach is removed below, so neither outlives the fragment.
			cacheController.deleteObserver(adapter);
			cacheController = null;
		}
		
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The empty header is at the top, so no month bar is needed.
		if (firstVisibleItem == 0) {
			topGroupLayout.setVisibility(View.GONE);
		}

		// This is the flat position of the top row. Flat positions count the header view added in
		// setupAdapter as row 0.
		int groupPos = view.pointToPosition(0, 0);
		if (groupPos != AdapterView.INVALID_POSITION) {
			// The flat position is turned into a packed group/child position; a child of -1 means
			// the top row is a group row, whose height is then taken as headerHeight.
			long pos = listView.getExpandableListPosition(groupPos);
			int childPosition = ExpandableListView.getPackedPositionChild(pos);
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
			// getPackedPositionChild(packedPos)：已知一个子项，返回子项在父项中的Id
			if (childPosition == AdapterView.INVALID_POSITION) {
				// 如果子项位置不存在
				View groupView = listView.getChildAt(groupPos
						- listView.getFirstVisiblePosition());
				// 获取指定位置的组视图,listview里头也有headerview所以不用担心第一个会获取不到
				headerHeight = groupView.getHeight();
			}

			if (headerHeight == 0) {
				return;
			}
			// With groups open, the bar follows the group at the top; with none open it stays
			// hidden.
			if (expandedGroupCount > 0) {
				this.groupPosition = groupPosition;
				refreshMonthHeader(groupPosition);
			}

			if (expandedGroupCount == 0) {
				topGroupLayout.setVisibility(View.GONE);
			}

		}

		// This is the field, not the block's local, so the margin logic runs for whichever group
		// was last tracked.
		if (groupPosition == -1) {
			return;// 没有展开的情况下退出
		}

		// Example: headerHeight 120 and the next group row's top at 80 give topMargin -40, pushing
		// the bar up 40 px; with no next group nextPos is 120 and the margin is 0.
		int nextPos = computeHeaderHeight();

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topGroupLayout
				.getLayoutParams();

		layoutParams.topMargin = -(headerHeight - nextPos);
		topGroupLayout.setLayoutParams(layoutParams);

	}

	/**
	 * 计算悬浮组头的位置：下一个组的视图顶到悬浮组头时返回其顶部位置，否则返回组头高度
	 */
	private int computeHeaderHeight() {
		int height = headerHeight;
		// 返回当前显示在ListView顶端的子VIEW的ITEM position
		// pointToPosition返回包含坐标的项的位置,可以用来获取当前显示在ListView顶端的组位置,或者组包含的子项数量，
		// 也可以用来获得全部显示的子项或组项
		int nextPos = listView.pointToPosition(0, headerHeight);
		if (nextPos != AdapterView.INVALID_POSITION) {
			// 判断获取指定点的位置结果是否有效
			long pos = listView.getExpandableListPosition(nextPos);
			// getExpandableListPosition(pos) 已知一个子项目时返回子视图在适配器中的位置
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
			// Only a row from another group pushes the bar; rows of the same group leave the full
			// height.
			if (groupPosition != this.groupPosition) {
				View nextGroupView = listView.getChildAt(nextPos
						- listView.getFirstVisiblePosition());
				// 获取指定位置的组视图,listview里头也有headerview所以不用担心第一个会获取不到
				height = nextGroupView.getTop();
			}
		}
		return height;
	}

	private void goBack() {
		measureActivity.handleBack();
	}

	@Override
	public void onClick(View v) {
		// Ids come from several resource classes, and this dispatches action bar buttons and the
		// floating bar tap.
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			goBack();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			execute();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right_measure) {
			startMeasure();
		} else if (id == com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_group) {
			// Tapping the bar closes the current group and scrolls back to its row.
			topGroupLayout.setVisibility(View.GONE);
			listView.collapseGroup(groupPosition);
			listView.setSelectedGroup(groupPosition);
		}
	}

	private void startMeasure() {
		MeasureActivity.start(measureActivity, MeasureFactory.getModuleByType(DeviceType2.FH).getMeasureFragmentProxy());
	}

	private void deleteHistory(int sumTimes, int childTime) {
		// UI 层控制，如果越界，则不做任何操作
		if(cacheController.getChildData().size() <= sumTimes){
			return;
		}
		
		selectedHeart = (FetalHeart) ((List) cacheController.getChildData().get(sumTimes))
				.get(childTime);
		// 删除选中的记录
		cacheController.saveRecord(selectedHeart, dateSwitch.getTime(), new OnCompleteListener() {
			@Override
			public void onComplete(int errorno, Object object) {
				// The callback can arrive after the screen is gone, so no UI work is done then.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				// A toast is shown for every result code; 11403 also refreshes the empty text.
				ErrorDialogManager.showErrorToast(measureActivity, 13, errorno);

				switch (errorno) {
				case 11403:
					// 已经无数据，界面提示显示
					updateEmptyView(rootView);
					break;
				}
			}
		});

	}

	/**
	 * 用来对用户进行删除提醒
	 */
	private void showDeleteDialog() {
		// No dialog is shown while the activity is not active.
		if (!measureActivity.isActive) {
			return;
		}

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title));
		b.setMessage(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_content));
		b.setCancelable(true);
		b.setPositiveButton(getString(com.sellarel.mcloud.rafy.R.string.action_delete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the indices stored at long-press time; another long press before
						// confirming replaces them.
						deleteHistory(sumTimes, childTime);
					}
				});
		b.setNegativeButton(getString(com.sellarel.mchat.R.string.action_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = b.create();
		dialog.show();
	}

	private void refreshMonthHeader(int groupPosition) {
		// Reads the field rather than the parameter; onScroll sets them equal before calling.
		String title = cacheController.getGroupData().get(this.groupPosition).getMeasureMonth();
		monthText.setText(title);

		String monthStart = cacheController.getGroupData().get(this.groupPosition)
				.getMeasureMonthStart();
		String monthEnd = cacheController.getGroupData().get(this.groupPosition)
				.getMeasureMonthEnd();
		monthStartText.setText(TimeFormatter.formatDayRange(monthStart, monthEnd));

		String sumTimes = cacheController.getGroupData().get(this.groupPosition)
				.getMeasureSumTimes();
		sumTimesText.setText(DateUtils.formatTimes(sumTimes));

		// The bar is shown only when the given group is the tracked one and is actually expanded.
		if (this.groupPosition == groupPosition
				&& listView.isGroupExpanded(groupPosition)) {
			topGroupLayout.setVisibility(View.VISIBLE);
		} else {
			topGroupLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * The view argument is not used, and propertyChange passes null; visibility depends only on
	 * the group count.
	 */
	public void updateEmptyView(View v) {
		// 根据集合长度是否隐藏空数据提示布局的显隐状态
		if (cacheController.getGroupData().size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}

	}

	@Override
	public void execute() {

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// 添加设备或刷新数据时
		if ("property_refresh_my_modules".equals(evt.getPropertyName())
				|| "property_refresh_history_data".equals(evt.getPropertyName())) {
			// Rebuilds for the date now on the switcher, not today, so the shown period stays the
			// same after a refresh.
			cacheController.rebuildStatistics(dateSwitch.getTime());
			// Only the empty text update is skipped when detached; the rebuild still runs.
			if (!isDetached()) {
				updateEmptyView(null);
			}
		}
	}

}

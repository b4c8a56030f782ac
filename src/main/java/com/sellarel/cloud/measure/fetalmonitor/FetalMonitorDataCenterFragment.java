/*
 * Shows fetal-heart monitoring history as an expandable list of groups, each with month, day range
 * and count statistics, and a date switcher that asks the shared record controller to recompute
 * those statistics for the chosen time. The controller is fetched in onAttach. The adapter is
 * registered as its observer before the first refresh and unregistered in onDestroy.
 * Property-change events for module or history refreshes trigger the same recomputation. Scrolling
 * drives a pinned group header whose text, visibility and negative top margin come from the list's
 * packed positions, and long-pressing a record row leads to a confirm dialog that removes it
 * through the controller.
 */
package com.sellarel.cloud.measure.fetalmonitor;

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

import com.sellarel.cloud.base.account.AccountProxy;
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
import com.sellarel.cloud.measure.fetalmonitor.controller.FetalMonitorRecordController;
import com.sellarel.cloud.measure.fetalmonitor.adapter.FetalMonitorListExpandableAdapter;
import com.sellarel.cloud.measure.fetalmonitor.share.external.FetalMonitorListShare;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment is its own click, scroll, share and property listener, so one instance receives
 * action bar taps, list scrolls, share requests and refresh events.
 */
public class FetalMonitorDataCenterFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, ShareAction, PropertyChangeListener {

    /**
     * Set on group expansion and, while any group is expanded, by onScroll to the group of the top
     * visible row; refreshGroupHeader reads statistics with it and a tap on the pinned header
     * collapses this group.
     */
    private int groupPosition = 0; // 可见的第一个分组位置
    /**
     * Mirrors expandedGroups.size(); onScroll refreshes the pinned header only while this is above
     * zero and hides it when it is zero.
     */
    private int expandedGroupCount = 0; // 已展开的分组个数

    /**
     * Key and value are both the group position, so expanding the same group twice keeps one entry
     * and the count stays accurate.
     */
    private SparseIntArray expandedGroups = new SparseIntArray(); // 已展开的分组

    private View rootView;
    private TextView emptyText;
    private DateSwitchView dateSwitch;
    private ExpandableListView listView; // 列表
    private LinearLayout topGroup; // 组头
    private TextView topMonth; // 组头-月份
    private TextView topMonthStart; // 组头-测量开始天数
    private TextView topMonthEnd; // 组头-测量截至天数
    private TextView topSumTimes; // 组头-总次数

    /**
     * Measured from the group row at the top of the list in onScroll; it stays 0 until such a row
     * has been measured, and onScroll stops early while it is 0.
     */
    private int headerHeight;// 当前头部的高度

    /**
     * Read together with deleteChildTime from the long-pressed row's view tags, and passed to
     * deleteMonitor as group and child index when the dialog is confirmed.
     */
    private int deleteSumTimes;// 要删除的记录父项的位置
    private int deleteChildTime;// 要删除记录的子项位置
    private FetalMonitor selectedMonitor;// 当前选中的

    /**
     * Loaded from TemporaryData in onAttach when the SINGLE_FHM key is present.
     */
    private FetalMonitor singleMonitor;// 单独项的历史记录

    private FetalMonitorRecordController cacheController;// 缓存控制器，在onDestroy中解除绑定
    private FetalMonitorListExpandableAdapter adapter; // 列表的适配器

    /**
     * Assigned by casting in onAttach, so a host activity that is not a MeasureDataActivity makes
     * that cast throw ClassCastException.
     */
    private MeasureDataActivity activity;

    /**
     * Builds a fresh custom action bar each time the fragment becomes visible; the share button is
     * hidden yet still wired to onClick, so it stays usable if made visible.
     */
    @Override
    protected void onVisible() {
        ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated without a parent because the action bar takes it through setCustomView with
        // explicit match-parent, centered layout params.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView titleTextView = (TextView) contentView.findViewById(R.id.actionbar_title);
        ImageButton imB_left = (ImageButton) contentView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ImageButton imB_measure = (ImageButton) contentView.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
        ImageButton imB_right = (ImageButton) contentView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        titleTextView.setText(getResources().getString(com.sellarel.mcloud.rafy.R.string.module_fetal_heart_monitor));

        // 强制更新数据。
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forced sync only runs when the framework verbose flag is set; otherwise
                // tapping the title has no effect.
                if (FrameworkFlags.verboseMode) {
                    // A module instance is created for the current account, and its cache
                    // controller is synchronized with null arguments.
                    FetalMonitorModule module = (FetalMonitorModule) DefaultModuleManager.getInstance().createModule(
                            AccountProxy.getInstance().getCurrentAccount(), FetalMonitorModule.class.getCanonicalName(), true);

                    module.getCacheController().synchronize(null, null, new TaskListener() {
                        @Override
                        public void onPostExecute(int token, TaskResult result) {
                            // The toast joins a fixed prefix, the task result code and its
                            // message, and is shown from the task callback.
                            ToastUtil.show(getActivity(), "\u66f4\u65b0\u6570\u636e\uff1a" + result.getCode() + ",msg:" + result.getMessage());
                        }
                    });

                }
            }
        });
        imB_left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        imB_measure.setImageResource(com.sellarel.mcloud.rafy.R.drawable.settingview_navibar_ic_detect);
        imB_right.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);

        imB_right.setVisibility(View.GONE);

        imB_left.setOnClickListener(this);
        imB_measure.setOnClickListener(this);
        imB_right.setOnClickListener(this);

        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags such as
        // title and home, so only the custom view is drawn.
        actionBar.setCustomView(contentView, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // 去掉Toolbar内置的内容边距。
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MeasureDataActivity) activity;
        // 如果包含了SINGLE_FHM，则取出该记录。
        if (TemporaryData.containsKey(TemporaryData.SINGLE_FHM)) {
            singleMonitor = (FetalMonitor) TemporaryData.get(TemporaryData.SINGLE_FHM);
        }
        // Writes singleMonitor back under the same key; when the key was absent, null is what gets
        // saved.
        TemporaryData.save(TemporaryData.SINGLE_FHM, singleMonitor);
        // 获取控制器
        cacheController = (FetalMonitorRecordController) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FHM)
                .getCacheController();
        // 添加属性监听。
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and looks up views; the adapter and listeners are attached later in
        // onActivityCreated, using the activity and controller set in onAttach.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_fhr_history_list, container, false);
        dateSwitch = (DateSwitchView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.date_widget);
        listView = (ExpandableListView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.expandableListView_list);
        topMonth = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month);
        topMonthStart = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month_start);
        topMonthEnd = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month_end);
        topSumTimes = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_sum_times);
        topGroup = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_group);
        emptyText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_text);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs before configureViews so the adapter is already registered as an observer
        // when refreshStatistics is first called.
        setupAdapter();
        configureViews();
        // The argument is ignored by updateEmptyView, which decides from the controller's group
        // statistics count.
        updateEmptyView(rootView);
    }

    /**
     * 创建列表适配器，并在列表顶部添加一个占位的头部View。
     */
    private void setupAdapter() {
        // 创建列表适配器
        adapter = new FetalMonitorListExpandableAdapter(activity);
        // This empty view becomes the list header at flat position 0, which is why onScroll treats
        // firstVisibleItem 0 as the area above the first group.
        View maskGroup = new View(activity);
        // The adapter starts from the controller's current lists; later changes reach it through
        // the observer registration that follows.
        adapter.setData(cacheController.getGroupStatistics(), cacheController.getChildRecords());
        // 添加适配器到列表中监听数据变更
        cacheController.addObserver(adapter);
        // The header is added before setAdapter, the order that older ListView versions require.
        listView.addHeaderView(maskGroup);
        listView.setAdapter(adapter);
        // 隐藏掉默认的黑色三角
        listView.setGroupIndicator(null);
    }

    /**
     * 配置页面中的设置项
     */
    private void configureViews() {
        // 配置日期控件
        dateSwitch.setMaxTime(System.currentTimeMillis());
        // Without a first measure time the minimum equals now, so only the present can be chosen;
        // otherwise the stored seconds are scaled to milliseconds, e.g. 86400 becomes 86400000.
        if (cacheController.getFirstMeasureTime() == null) {
            dateSwitch.setMinTime(System.currentTimeMillis());
        } else {
            dateSwitch.setMinTime(cacheController.getFirstMeasureTime() * 1000L);
        }
        // 刷新一次统计数据。
        cacheController.refreshStatistics(System.currentTimeMillis());

        // 设置点击监听
        topGroup.setOnClickListener(this);
        // Scroll events drive the pinned group header via onScroll and computeHeaderHeight.
        listView.setOnScrollListener(this);

        // 单击
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tapped record is found by group then child index in the controller's nested
                // child lists, and its measure UID picks the detail fragment to show.
                String UUID = ((FetalMonitor) ((List) cacheController.getChildRecords().get(groupPosition)).get(childPosition)).getMeasureUID();
                // 设置为隐藏
                activity.setHideHistoryEntry(true);
                // 打开该记录的详情。
                ModuleController<?> module = DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FHM);
                activity.showFragment(module.obtainSingleDetail(UUID));
                return true;
            }
        });
        // 长按
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Both indexes come from tags stored on the row view; a child index of -1 skips
                // the dialog, and the long press is consumed either way.
                deleteChildTime = (Integer) view.getTag(com.sellarel.mcloud.rafy.R.id.tv_fhr_history_list_child_time);
                deleteSumTimes = (Integer) view.getTag(com.sellarel.mcloud.rafy.R.id.tv_fhr_history_list_sum_times);
                if (deleteChildTime != -1) {
                    showDeleteDialog();
                }
                return true;
            }
        });
        // 点击展开组
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // 记录当前组，页面会刷新组头。
                FetalMonitorDataCenterFragment.this.groupPosition = groupPosition;
                // Recording the expanded group here lets the next scroll show its header.
                expandedGroups.put(groupPosition, groupPosition);
                expandedGroupCount = expandedGroups.size();
            }
        });
        // 点击隐藏组
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                expandedGroups.delete(groupPosition);
                expandedGroupCount = expandedGroups.size();
            }
        });
        // 监听时间切换
        dateSwitch.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener() {
            @Override
            public void onLimitReached(Enum<?> limitType) {
                // Only hitting the minimum date shows an error toast; any other limit is ignored.
                if (limitType == DateSwitchView.LimitType.REACHER_MINIMUM) {
                    ErrorDialogManager.showErrorToast(activity, 13, 11401);
                }
            }

            @Override
            public void onDateChanged(long timeMills) {
                // Each date change recomputes the statistics for the new time; the adapter learns
                // of the result as an observer.
                cacheController.refreshStatistics(timeMills);
            }
        });
    }

    // 卸载
    @Override
    public void onDestroy() {
        // The adapter is unregistered and the reference dropped, so the shared controller stops
        // notifying this fragment's adapter; the null check makes a repeated call harmless.
        super.onDestroy();
        if (cacheController != null) {
            cacheController.deleteObserver(adapter);
            cacheController = null;
        }
        // 移除属性监听。
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * Takes the row at the list's top-left pixel, converts it to a packed group and child
     * position, measures headerHeight when that row is a group row, refreshes the pinned header
     * for its group, then shifts the header upward by the overlap from computeHeaderHeight.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem = 0 时可见的是顶部占位的头部View，隐藏组头。
        if (firstVisibleItem == 0) {
            topGroup.setVisibility(View.GONE);
        }
        // 获取当前ListView首条显示数据的对应position。
        int pos = view.pointToPosition(0, 0);
        // 数据为空，不显示。
        if (pos != -1) {
            // 获取当前position的长整 数据。
            long value = listView.getExpandableListPosition(pos);
            // 获取当前数据显示的item项 孩子
            int childPosition = ExpandableListView.getPackedPositionChild(value);
            // 获取当前数据显示的item项 组。
            int groupPosition = ExpandableListView.getPackedPositionGroup(value);
            // 说明当前滚动显示的是组head View
            if (childPosition == AdapterView.INVALID_POSITION) {
                // 获得给出点的Child。
                View groupView = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                // getHeight：获得高度（头高度）
                headerHeight = groupView.getHeight();
            }
            // With no measured group row there is no reference height for the offset, so nothing
            // more is done.
            if (headerHeight == 0) {
                return;
            }
            // 有展开的分组时刷新组头
            if (expandedGroupCount > 0) {
                // 当前获取的可见Group的Position
                FetalMonitorDataCenterFragment.this.groupPosition = groupPosition;
                // Example: with group 1 expanded and its child rows at the top, the packed group
                // is 1, so the header shows group 1's month, day range and count.
                refreshGroupHeader(groupPosition);
            }
            // 未展开的话，动态布局隐藏。
            if (expandedGroupCount == 0) {
                topGroup.setVisibility(View.GONE);
            }
        }
        // This checks the field, not the local from the block above; it only changes while any
        // group is expanded, and -1 there skips the offset update.
        if (groupPosition == -1) {
            return; // 无展开的分组
        }
        // 获取View可见区域的bottom
        int bottom = computeHeaderHeight();
        // 获取View可见区域的height
        int groupHeight = headerHeight;
        // 根据获取的可见区域的高度，来对当前框进行动态偏移。
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topGroup.getLayoutParams();
        // top值始终是负的
        params.topMargin = -(groupHeight - bottom);
        // Example: headerHeight 60 and the next group's row top at 40 give a margin of -(60 - 40)
        // = -20, sliding the header up 20 px; with no other group under its edge the margin is 0.
        topGroup.setLayoutParams(params);
    }

    /**
     * 当前被断开位置的高度。
     */
    private int computeHeaderHeight() {
        // 参照物
        int groupBottom = headerHeight;
        // 获取头部高度处对应的Position。
        int pos = listView.pointToPosition(0, headerHeight);
        // Looks at the row under the header's bottom edge (y = headerHeight); when no row is there
        // the full header height is returned.
        if (pos != AdapterView.INVALID_POSITION) {
            // 获取整数数据。
            long value = listView.getExpandableListPosition(pos);
            // 获取该位置所在的组。
            int groupPosition = ExpandableListView.getPackedPositionGroup(value);
            // 如果该位置所在的组与当前框记录的组不相等
            // 说明最新的可见顶部位置并不是当前框记录的那个组head
            if (groupPosition != FetalMonitorDataCenterFragment.this.groupPosition) {
                // 先减去firstVisiblePosition，定位到当前的可见区域的Child。
                View view = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                // A different group's row lies under the header edge, so its top, below
                // headerHeight, becomes the bottom used for the push-up offset.
                groupBottom = view.getTop();
            }
        }
        return groupBottom;
    }

    private void goBack() {
        activity.handleBack();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the ids come from several resource packages, matching the
        // packages used when the views were looked up.
        int id = v.getId();
        // 按下向后键
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            goBack();
        // 按下分享键
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            execute();
        // 按下测量键
        } else if (id == com.sellarel.mchat.R.id.actionbar_right_measure) {
            startMeasure();
        // 按下通栏键，折叠Group。
        } else if (id == com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_group) {
            // Tapping the pinned header hides it, collapses the group it shows and selects that
            // group's row; the collapse listener then removes it from expandedGroups.
            topGroup.setVisibility(View.GONE);
            listView.collapseGroup(groupPosition);
            listView.setSelectedGroup(groupPosition);
        }

    }

    /**
     * 获取测量界面代理，打开测量页面。
     */
    private void startMeasure() {
        // The measure activity is launched with the fetal monitor module's measure fragment proxy
        // from MeasureFactory.
        MeasureActivity.launch(activity,
                MeasureFactory.getModuleByType(DeviceType2.FHM).getMeasureFragmentProxy());
    }

    /**
     * 删除结果项
     *
     * @param groupPosition
     * @param childPosition
     */
    private void deleteMonitor(int groupPosition, int childPosition) {
        // 当要删除的组位置超出当前持有的组数时，不予删除。
        if (cacheController.getChildRecords().size() <= groupPosition) {
            // A group index at or beyond the number of child lists returns without removing
            // anything or showing a toast.
            return;
        }
        // 获取当前被选中的项
        selectedMonitor = (FetalMonitor) ((List) cacheController.getChildRecords().get(groupPosition)).get(childPosition);
        // 删除记录
        cacheController.removeRecord(selectedMonitor, dateSwitch.getTime(), new OnCompleteListener() {
            @Override
            public void onComplete(int what, Object obj) {
                // The completion may arrive after the fragment has detached or the activity is
                // finishing; then nothing is shown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Each code reaching this point is toasted through the error manager with category
                // 13 before any branching.
                ErrorDialogManager.showErrorToast(activity, 13, what);

                // Code 10001 stops after the toast; 11403 also refreshes the empty-list text; any
                // other code only gets the toast.
                if (what == 10001) {
                    return;
                }

                switch (what) {
                    case 11403:
                        // 更新空列表提示。
                        updateEmptyView(rootView);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 弹出删除对话框
     */
    private void showDeleteDialog() {
        // The dialog only appears while the host activity's isActive flag is set.
        if (!activity.isActive) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title));
        builder.setMessage(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_content));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(com.sellarel.mcloud.rafy.R.string.action_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The indexes are read when the button is pressed, so they are the ones stored by
                // the last long press.
                deleteMonitor(deleteSumTimes, deleteChildTime);
            }
        });
        builder.setNegativeButton(getString(com.sellarel.mchat.R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    /**
     * 更新Group的头部。
     */
    private void refreshGroupHeader(int groupPosition) {
        // 设置月份
        topMonth.setText(cacheController.getGroupStatistics().get(FetalMonitorDataCenterFragment.this.groupPosition)
                .getMeasureMonth());
        // Statistics are read using the field, while the parameter only decides visibility;
        // onScroll sets the field to the same value just before calling.
        String monthStart = cacheController.getGroupStatistics().get(FetalMonitorDataCenterFragment.this.groupPosition)
                .getMeasureMonthStart();
        String monthEnd = cacheController.getGroupStatistics().get(FetalMonitorDataCenterFragment.this.groupPosition).getMeasureMonthEnd();
        // The start and end day strings are merged by TimeFormatter into one range label.
        topMonthStart.setText(TimeFormatter.formatDayRange(monthStart, monthEnd));
        // 设置当月总数
        String counts = cacheController.getGroupStatistics().get(FetalMonitorDataCenterFragment.this.groupPosition)
                .getMeasureSumTimes();
        topSumTimes.setText(DateUtils.formatTimes(counts));
        // 只有当ListView的当前可见Position == 当前的Position且该组已展开时，才显示该Group
        if (FetalMonitorDataCenterFragment.this.groupPosition == groupPosition &&
                listView.isGroupExpanded(groupPosition)) {
            // Shown only when the field matches the parameter and that group is expanded, so a
            // collapsed group at the top shows no pinned header.
            topGroup.setVisibility(View.VISIBLE);
        } else {
            topGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter is unused, so the null passed from propertyChange has no effect; zero group
     * statistics show the empty text.
     */
    public void updateEmptyView(View view) {
        if (cacheController.getGroupStatistics().size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Saves share type 5, the fetal monitor type key and a ReportEntity for the current month into
     * TemporaryData before creating and running the list share.
     */
    @Override
    public void execute() {
        TemporaryData.save(
                "share_type", 5);
        TemporaryData.save(
                "measure_type", DeviceType2.FHM.getKey());
        ReportEntity reportEntity = new ReportEntity();
        // The current month is read from a Calendar in the device's default time zone.
        Calendar calendar = Calendar.getInstance();

        // The one-based month is zero-padded to two digits and appended to the four-digit year.
        // March gives the year followed by "03".
        reportEntity.curYearMonth = calendar.get(Calendar.YEAR)
                + String.format("%02d", calendar.get(Calendar.MONTH) + 1);

        TemporaryData.save(ReportEntity.class.getName(), reportEntity);
        FetalMonitorListShare share = new FetalMonitorListShare(getActivity());
        share.execute();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only these two property names trigger work; the recomputation uses the date currently
        // shown in the date switcher.
        if ("property_refresh_my_modules".equals(event.getPropertyName()) || "property_refresh_history_data".equals(event.getPropertyName())) {
            cacheController.refreshStatistics(dateSwitch.getTime());
            // Only the empty-view update is guarded by isDetached; the statistics refresh above
            // runs either way.
            if (!isDetached()) {
                updateEmptyView(null);
            }
        }
    }
}

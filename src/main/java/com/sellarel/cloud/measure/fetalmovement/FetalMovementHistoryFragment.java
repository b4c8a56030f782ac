/*
 * Shows the user's fetal movement records grouped by month in an expandable list, backed by the
 * cache controller registered for the FM device type. onAttach fetches that controller and
 * subscribes to PropertyCenter, onCreateView binds the views, and onActivityCreated hands the
 * controller's group and child lists to the adapter, which also observes the controller. The date
 * switch and PropertyCenter events both call refreshStatistics to re-query the list. While the
 * user scrolls, a floating month header mirrors the expanded group at the top of the list and is
 * pushed up by the next group's row. A long press stores a group and child index in fields, and a
 * confirm dialog then passes them to the controller's deleteMovement.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.sellarel.cloud.measure.fetalmovement.adapter.FetalMovementListExpandableAdapter;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementRecordController;
import com.sellarel.cloud.measure.fetalmovement.share.external.FetalMovementListShare;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.List;

/**
 * 历史记录列表fragment
 */
public class FetalMovementHistoryFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, ShareAction, PropertyChangeListener {

    /**
     * Builds a custom action bar each time the fragment becomes visible: a title, a back button, a
     * measure button and a share button. The back, measure and share buttons all go to this
     * fragment's onClick; the title has its own listener.
     */
    @Override
    protected void onVisible() {
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        android.support.v7.app.ActionBar.LayoutParams actionbarParams = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image,
                null);

        TextView titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        ImageButton leftView = (ImageButton) actionBarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ImageButton rightReportView = (ImageButton) actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
        ImageButton rightShareView = (ImageButton) actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);

        titleView.setText(getResources().getString(com.sellarel.mcloud.rafy.R.string.module_fetal_movement_doppler));
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A title tap does something only in verbose mode: it synchronizes the cache
                // controller of a newly obtained FetalMovementModule and toasts the result's code
                // and message.
                if (FrameworkFlags.verboseMode) {
                    FetalMovementRecordController controller = ((FetalMovementModule) com.sellarel.cloud.base.controller.module.DefaultModuleManager
                            .getInstance().createModule(AccountProxy.getInstance().getCurrentAccount(),
                                    FetalMovementModule.class.getCanonicalName(), true)).getCacheController();

                    controller.synchronize(null, null, new TaskListener() {

                        @Override
                        public void onPostExecute(int taskHashCode, TaskResult result) {
                            ToastUtil.show(getActivity(), "更新数据：" + result.getCode() + ",msg:" + result.getMessage());
                        }
                    });
                }
            }
        });

        leftView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        rightReportView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.settingview_navibar_ic_detect);
        rightShareView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
        // The share button is wired to onClick like the others but starts hidden.
        rightShareView.setVisibility(View.GONE);

        leftView.setOnClickListener(this);
        rightReportView.setOnClickListener(this);
        rightShareView.setOnClickListener(this);

        actionBar.setCustomView(actionBarView, actionbarParams);
        // DISPLAY_SHOW_CUSTOM on its own replaces every other display option, so only the custom
        // view is shown.
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar, and its insets are zeroed so the custom
        // view spans the full width; this runs only when that parent exists.
        if (null != actionBar.getCustomView() && null != actionBar.getCustomView().getParent()) {
            Toolbar mToolbar = (Toolbar) actionBar.getCustomView().getParent();
            mToolbar.setContentInsetsAbsolute(0, 0);

        }
    }

    /**
     * Set in onAttach by casting the host, so the fragment must be attached to a
     * MeasureDataActivity.
     */
    private MeasureDataActivity activity;
    private DateSwitchView dateSwitch;
    private ExpandableListView listView;

    private FetalMovementListExpandableAdapter adapter;// listview中展开的adapter
    private LinearLayout topGroupLayout;
    private TextView monthText, monthStartText, monthEndText, sumTimesText;
    private TextView emptyText;
    private View rootView;

    /**
     * Holds the record most recently passed to the controller for deletion.
     */
    private FetalMovement selectedMovement;
    /**
     * Shared with the adapter through the observer link made in setupAdapter; set to null in
     * onDestroy.
     */
    private FetalMovementRecordController cacheController;
    /**
     * 胎心器对象
     */
    private FetalHeart fetalHeart;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MeasureDataActivity) activity;
        // If TemporaryData holds a SINGLE_FH entry it is copied into the field. The field is then
        // saved back, so when the key is absent the field's current value, null on a first attach,
        // is stored.
        if (TemporaryData.containsKey(TemporaryData.SINGLE_FH)) {
            fetalHeart = (FetalHeart) TemporaryData.get(TemporaryData.SINGLE_FH);
        }
        TemporaryData.save(TemporaryData.SINGLE_FH, fetalHeart);

        // The controller is looked up by DeviceType2.FM and cast, so the module for that type must
        // supply a FetalMovementRecordController.
        cacheController = (FetalMovementRecordController) DefaultModuleManager.getInstance()
                .getModuleByType(DeviceType2.FM).getCacheController();
        // Registered here and removed in onDestroy; propertyChange uses the controller and the
        // date switch.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // All later view lookups go through rootView, which is kept for updateEmptyView calls.
        rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_fhr_history_list, container, false);
        dateSwitch = (DateSwitchView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.date_widget);
        listView = (ExpandableListView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.expandableListView_list);
        monthText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month);
        monthStartText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month_start);
        monthEndText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_month_end);
        sumTimesText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_sum_times);
        topGroupLayout = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_group);

        emptyText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fhr_history_list_text);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupAdapter runs before configureViews, so the adapter is already an observer when
        // configureViews calls refreshStatistics, and updateEmptyView reads the group data last.
        setupAdapter();
        configureViews();
        updateEmptyView(rootView);
    }

    /**
     * 初始化视图
     */
    private void setupAdapter() {
        adapter = new FetalMovementListExpandableAdapter(activity);

        // A blank header view takes flat list position 0, so flat positions are one ahead of the
        // adapter's rows; onScroll relies on this when item 0 is visible.
        View headView = new View(activity);
        // The adapter is given the controller's group and child lists, which the child-click and
        // delete handlers index as well.
        adapter.setData(cacheController.getGroupData(), cacheController.getChildData());

        cacheController.addObserver(adapter);

        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);// 去掉展开图标
    }

    /**
     * 配置监听
     */
    private void configureViews() {
        // 自定义切换日期
        dateSwitch.setMaxTime(System.currentTimeMillis());
        // The first measure time is in seconds and is multiplied by 1000 for the date switch, e.g.
        // 1,600,000,000 becomes 1,600,000,000,000 ms. With no first measurement the minimum is
        // now, so the user can't go back.
        if (cacheController.getFirstMeasureTime() == null) {
            dateSwitch.setMinTime(System.currentTimeMillis());
        } else {
            dateSwitch.setMinTime(cacheController.getFirstMeasureTime() * 1000L);
        }
        // 根据年月获取数据
        cacheController.refreshStatistics(System.currentTimeMillis());

        topGroupLayout.setOnClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // Group and child positions index getChildData directly, so they must match the
                // data the adapter was given.
                FetalMovement entity = cacheController.getChildData().get(groupPosition).get(childPosition);
                // The record's measure UID is the key the FM module uses to build the detail
                // fragment.
                String localResultId = entity.getMeasureUID();

                // Hides the history entry in the host before swapping in the detail fragment.
                activity.setHideHistoryEntry(true);

                ModuleController<?> moduleController = DefaultModuleManager.getInstance()
                        .getModuleByType(DeviceType2.FM);

                activity.showFragment(moduleController
                        .obtainSingleDetail(localResultId));
                // Returning true marks the click as handled.
                return true;
            }
        });
        // 长按删除数据
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are read from tags on the row view rather than from the flat position,
                // which also counts the header view and group rows. The child-time tag holds the
                // child index and the sum-times tag the group index; a child tag of -1 means no
                // record, so no dialog opens.
                deleteChildPosition = (Integer) view.getTag(com.sellarel.mcloud.rafy.R.id.tv_fhr_history_list_child_time);
                deletePosition = (Integer) view.getTag(com.sellarel.mcloud.rafy.R.id.tv_fhr_history_list_sum_times);
                if (deleteChildPosition != -1) {
                    showDeleteConfirm();
                }
                // Returning true consumes the long press even when no dialog opens.
                return true;
            }
        });
        // 记录展开的分组，用于显示悬浮布局
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupP) {
                // The newly expanded group becomes the floating header's group. expandedGroups
                // works as a set keyed by group index: expanding a group twice overwrites one
                // entry, so the count is the number of distinct groups expanded.
                groupPosition = groupP;
                expandedGroups.put(groupPosition, groupPosition);
                expandedGroupCount = expandedGroups.size();
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                // Removing a key that isn't present leaves the array unchanged, so the count stays
                // right.
                expandedGroups.delete(groupPosition);
                expandedGroupCount = expandedGroups.size();
            }
        });
        // 自定义日期组件的时间切换的事件
        dateSwitch.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener() {
            @Override
            public void onDateChanged(long time) {
                cacheController.refreshStatistics(time);
            }

            @Override
            public void onLimitReached(Enum<?> limit) {
                // Only the lower limit shows an error toast; reaching the upper limit is silent.
                if (limit == DateSwitchView.LimitType.REACHER_MINIMUM) {
                    ErrorDialogManager.showErrorToast(activity, 13, 11401);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run more than once without error; detaching the adapter
        // stops controller updates from reaching a list that is gone.
        if (cacheController != null) {
            cacheController.deleteObserver(adapter);
            cacheController = null;
        }
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * Group index shown in the floating header; onScroll sets it from the group at the top of the
     * list.
     */
    private int groupPosition = 0;
    /**
     * Height of a group row, measured in onScroll; until it is non-zero, onScroll doesn't update
     * the header.
     */
    private int groupHeaderHeight;
    private int expandedGroupCount = 0;
    private SparseIntArray expandedGroups = new SparseIntArray();

    /**
     * Scroll state is ignored; all header work is done in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Flat item 0 is the blank header view, so the floating header is hidden whenever the top
        // of the list is on screen.
        if (firstVisibleItem == 0) {
            topGroupLayout.setVisibility(View.GONE);
        }

        // pointToPosition(0, 0) finds the row under the list's top-left corner; its packed
        // position gives the group index and the child index, which is -1 for a group row.
        int pos = view.pointToPosition(0, 0);
        if (pos != AdapterView.INVALID_POSITION) {
            long pVal = listView.getExpandableListPosition(pos);
            int groupP = ExpandableListView.getPackedPositionChild(pVal);
            int groupP1 = ExpandableListView.getPackedPositionGroup(pVal);
            // When the top row is a group row, its height is taken as the header height.
            if (groupP == -1) {
                View view1 = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                groupHeaderHeight = view1.getHeight();
            }
            if (groupHeaderHeight == 0) {
                return;
            }
            // The header follows the top group only while at least one group is expanded; with
            // none expanded it is hidden.
            if (expandedGroupCount > 0) {
                groupPosition = groupP1;
                updateGroupHeader(groupP1);
            }
            if (expandedGroupCount == 0) {
                topGroupLayout.setVisibility(View.GONE);
            }
        }
        if (groupPosition == -1) {
            return;
        }
        // Push-up effect: with a header height of 120 and the next group's row top at 80,
        // computeHeaderHeight returns 80 and topMargin becomes -40, sliding the header up 40 px.
        // With no other group below, the height stays 120 and the margin is 0.
        int groupHeight = computeHeaderHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topGroupLayout.getLayoutParams();
        layoutParams.topMargin = -(groupHeaderHeight - groupHeight);
        topGroupLayout.setLayoutParams(layoutParams);
    }

    /**
     * Looks at the row just under the floating header's bottom edge. If that row belongs to a
     * different group, that row's top is returned, which is less than the full height once the row
     * reaches the header; otherwise the full header height is returned.
     */
    private int computeHeaderHeight() {
        int height = groupHeaderHeight;
        int pos = listView.pointToPosition(0, groupHeaderHeight);
        if (pos != AdapterView.INVALID_POSITION) {
            long pVal = listView.getExpandableListPosition(pos);
            int groupP1 = ExpandableListView.getPackedPositionGroup(pVal);
            if (groupP1 != groupPosition) {
                View viewNext = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                height = viewNext.getTop();
            }
        }
        return height;
    }

    @Override
    public void onClick(View v) {
        // Routes the action bar buttons and the floating header by view id.
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            onBackClicked();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            this.execute();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right_measure) {
            startMeasure();
        } else if (id == com.sellarel.mcloud.rafy.R.id.fhr_history_list_top_group) {
            // Tapping the floating header hides it, collapses its group and selects that group so
            // the list scrolls back to it.
            topGroupLayout.setVisibility(View.GONE);
            listView.collapseGroup(groupPosition);
            listView.setSelectedGroup(groupPosition);
        }

    }

    private void onBackClicked() {
        activity.handleBack();
    }

    /**
     * <b>功能描述：</b>显示测量界面<br>
     */
    private void startMeasure() {
        // Starts measuring with the FM measure fragment proxy taken from MeasureFactory.
        MeasureActivity.start(activity, MeasureFactory.getModuleByType(DeviceType2.FM).getMeasureFragmentProxy());

    }

    /**
     * 删除一条胎动记录
     */
    private void deleteMovement(int deletePosition, int deleteChildPosition) {
        // Only the group index is checked against the list size; the child index from the row tag
        // is used unchecked.
        List<?> data = cacheController.getChildData();
        if (data.size() <= deletePosition) {
            return;
        }
        selectedMovement = cacheController.getChildData().get(deletePosition).get(deleteChildPosition);
        // The date switch's current time is passed along with the record to the controller's
        // delete call.
        cacheController.deleteMovement(selectedMovement, dateSwitch.getTime(), new OnCompleteListener() {
            @Override
            public void onComplete(int code, Object result) {
                // The callback may arrive after the host has gone or while it is finishing; no
                // toast or view update happens then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Every result code is shown through ErrorDialogManager; code 11403 also re-checks
                // the empty text.
                ErrorDialogManager
                        .showErrorToast(activity, 13, code);
                switch (code) {
                    case 11403:
                        updateEmptyView(rootView);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Written by the long-click listener and read when the dialog's delete button is pressed, so
     * they always hold the last long-pressed row.
     */
    private int deleteChildPosition, deletePosition;

    // 删除确定
    private void showDeleteConfirm() {
        // 如果当前Activity不是活跃状态，则不进行任何可以引发事务的操作。
        if (!activity.isActive) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title));
        builder.setMessage(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_content));
        // The dialog can be dismissed with back, and the cancel button does nothing, so only the
        // delete button acts.
        builder.setCancelable(true);
        builder.setPositiveButton(getString(com.sellarel.mcloud.rafy.R.string.action_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMovement(deletePosition, deleteChildPosition);
            }
        });
        builder.setNegativeButton(getString(com.sellarel.mchat.R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create().show();
    }

    /**
     * 头指针变化的加载
     */
    private void updateGroupHeader(int groupP1) {
        // Reads the groupPosition field, not the argument; onScroll sets that field to the
        // argument before calling, so both name the same group.
        monthText.setText(cacheController.getGroupData().get(groupPosition).getMeasureMonth());

        String startTime = cacheController.getGroupData().get(groupPosition).getMeasureMonthStart();
        String endTime = cacheController.getGroupData().get(groupPosition).getMeasureMonthEnd();

        // Start and end are formatted together as one day range into monthStartText.
        monthStartText.setText(TimeFormatter.formatDayRange(startTime, endTime));

        String sumTime = cacheController.getGroupData().get(groupPosition).getMeasureSumTimes();
        sumTimesText.setText(DateUtils.formatCount(sumTime));
        // The header is shown only when the group at the top of the list is expanded.
        if (groupPosition == groupP1 && listView.isGroupExpanded(groupP1)) {
            topGroupLayout.setVisibility(View.VISIBLE);
        } else {
            topGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新空数据背景
     *
     */
    public void updateEmptyView(View rootView) {
        // Visibility depends only on the controller's group count: zero groups shows the empty
        // text, and any group hides it.
        if (cacheController.getGroupData().size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * 数据分享
     */
    @Override
    public void execute() {
        // Share settings are passed through TemporaryData keys, so they must be saved before
        // FetalMovementListShare runs.
        TemporaryData.save("share_type", 5);
        TemporaryData.save("measure_type", DeviceType2.FM.getKey());
        ReportEntity entity = new ReportEntity();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added. In March month is "03" and curYearMonth
        // ends in "03".
        String month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        // The year and the padded month are joined as one string, with the year first.
        entity.curYearMonth = calendar.get(Calendar.YEAR) + month;
        TemporaryData.save(ReportEntity.class.getName(), entity);
        new FetalMovementListShare(getActivity()).execute();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only these two property names trigger a refresh; any other event is ignored.
        if ("property_refresh_my_modules".equals(evt.getPropertyName())
                || "property_refresh_history_data".equals(evt.getPropertyName())) {
            cacheController.refreshStatistics(dateSwitch.getTime());
            // Views are touched only while the fragment is attached; the statistics refresh runs
            // either way.
            if (!isDetached()) {
                updateEmptyView(null);
            }
        }
    }
}

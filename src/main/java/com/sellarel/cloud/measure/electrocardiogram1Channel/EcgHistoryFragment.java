/*
 * Lists the stored single-channel ECG records for a chosen day in a floating-header expandable
 * list, with a status strip showing the data-router link state. Views are bound in onCreateView;
 * onActivityCreated then sets date limits and listeners, loads today's statistics through
 * recordController and attaches the adapter, which is registered as an observer of that
 * controller. Changing the date, receiving a refresh property event or finishing a delete reloads
 * statistics for the selected day, and updateStatusViews recomputes the empty text and router
 * strip from recordController, measureController and NativeDlna. A long press records the tapped
 * child's indices in fields that the delete dialog reads on confirm, and a child tap opens that
 * record's detail screen.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.electrocardiogram1Channel.adapter.EcgListExpandableAdapter;
import com.sellarel.cloud.measure.erouter.ERouterActivity;
import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.profile.R;
import com.sellarel.widget.ConfirmDialog;
import com.sellarel.widget.MyHorizontalProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 历史数据
 */
public class EcgHistoryFragment extends EcgMeasureBaseFragment implements
		View.OnClickListener, PropertyChangeListener {
	/**
	 * Cast in onAttach, so the host must be a MeasureDataActivity; navigation and dialogs go
	 * through it.
	 */
	private MeasureDataActivity activity;
	private DateSwitchView dateSwitch;
	private FloatingGroupExpandableListView expandableList;

	private EcgListExpandableAdapter expandableAdapter;

	private WrapperExpandableListAdapter floatingAdapter;

	private TextView emptyText;

	private TextView debugText;

	private ImageView cancelImportImageView;

	private LinearLayout ecgDataRateLayout;

	private RelativeLayout dataImportLayout;

	private MyHorizontalProgressBar horizontalProgressBar;

	private TextView numberText;

	private TextView maxText;

	/**
	 * DCG1 module used to build the detail fragment for a tapped record.
	 */
	private ModuleController<?> cacheModule;
	/**
	 * Progress bar bounds applied in onCreateView; a progressMax of 0 also enables the
	 * measure-state switch in updateStatusViews.
	 */
	private int progressMax = 0;
	private int progressValue = 0;
	/**
	 * Positions of currently expanded groups, each stored as its own value; filled on expand and
	 * removed on collapse.
	 */
	private SparseIntArray expandedGroups = new SparseIntArray();

	private List<Record> records = null;

	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureDataActivity) activity;
		cacheModule = DefaultModuleManager.getInstance().getModuleByType(
				DeviceType2.DCG1);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	protected void onVisible() {
		final ActionBar actionBar = activity.getSupportActionBar();
		final ActionBar.LayoutParams layoutPrams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		final TextView titleView = (TextView) view
				.findViewById(R.id.actionbar_title);
		final ImageButton leftImageButton = (ImageButton) view
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		final ImageButton middleImageButton = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);

		final TextView rightTextView = (TextView) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_configure);
		titleView.setText(getResources().getString(com.sellarel.mcloud.rafy.R.string.module_ecg));
		// 返回按钮
		leftImageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		leftImageButton.setOnClickListener(this);

		// The text is given as Unicode escapes rather than a string resource.
		rightTextView.setText("\u6570\u636e\u4f20\u8f93\u5668\u914d\u7f6e");
		rightTextView.setOnClickListener(this);

		// The middle button is hidden, so its image and listener have no visible effect.
		middleImageButton.setVisibility(View.GONE);

		middleImageButton
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.settingview_navibar_ic_detect);
		middleImageButton.setOnClickListener(this);

		rightTextView.setVisibility(View.VISIBLE);
		actionBar.setCustomView(view, layoutPrams);
		// 16: DISPLAY_SHOW_CUSTOM
		actionBar.setDisplayOptions(16);
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			int contentInsetStart = 0;
			int contentInsetEnd = 0;
			parent.setContentInsetsAbsolute(contentInsetStart, contentInsetEnd);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 历史页面不需要旋转
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_history_list,
				container, false);
		horizontalProgressBar = (MyHorizontalProgressBar) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.horizontalProgressBar);
		horizontalProgressBar.setMax(progressMax);
		horizontalProgressBar.setProgress(progressValue);
		horizontalProgressBar.setOnClickListener(this);
		numberText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.numberText);
		maxText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.maxText);
		maxText.setText(String.valueOf(progressMax));
		dataImportLayout = (RelativeLayout) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.rl_ecg_data_import);
		cancelImportImageView = (ImageView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_cancel_import);
		cancelImportImageView.setOnClickListener(this);
		// The cancel-import icon starts invisible but keeps its click listener.
		cancelImportImageView.setVisibility(View.INVISIBLE);
		debugText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.debug_text);

		ecgDataRateLayout = (LinearLayout) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.ll_data_rate);

		dateSwitch = (DateSwitchView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.date_widget);
		expandableList = (FloatingGroupExpandableListView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.expandableListView_list);

		emptyText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_history_list_text);
		// Registration here is paired with removal at the start of onDestroyView, so property
		// events only reach a live view.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		// The adapter is detached from the controller before the view goes away so the controller
		// stops notifying it.
		if (recordController != null) {
			recordController.deleteObserver(expandableAdapter);
			recordController = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// configureViews must run first: it loads today's statistics and sets the adapter, so the
		// empty check in updateStatusViews sees current data.
		configureViews();
		updateStatusViews();
		horizontalProgressBar.setOnProgressListener(new MyHorizontalProgressBar.OnProgressListener() {

			@Override
			public void onProgress(int percent) {

			}

			@Override
			public void onComplete() {
				// The bar is reset when its progress completes; onProgress ignores intermediate
				// percentages.
				horizontalProgressBar.reset();
			}
		});


	}

	@Override
	public void onResume() {
		super.onResume();
		// Status is recomputed on every resume, including a return from the router screen started
		// by openEcgRouter.
		updateStatusViews();
	}

	private void setupAdapter() {
		// Loads statistics for the current time, so the list opens on today.
		recordController.refreshStatistics(System.currentTimeMillis());

		// The adapter and its floating wrapper are created once and reused when the view is
		// recreated; only the list and observer links are redone.
		if (expandableAdapter == null) {
			expandableAdapter = new EcgListExpandableAdapter(activity);
			floatingAdapter = new WrapperExpandableListAdapter(expandableAdapter);
		}
		expandableList.setAdapter(floatingAdapter);
		// Registering the adapter lets recordController notify it when statistics are refreshed.
		recordController.addObserver(expandableAdapter);
		expandableAdapter.setData(recordController.getGroupData(),
				recordController.getChildData());
		expandableList.setGroupIndicator(null);
		// The first group is expanded on each setup.
		expandableList.expandGroup(0);
		expandableAdapter.notifyDataSetChanged();
	}

	private void configureViews() {

		dateSwitch.setMaxTime(System.currentTimeMillis());
		dateSwitch.setMaxTime(System.currentTimeMillis());
		// With no first measure time the range collapses to now; otherwise the stored value is
		// scaled by 1000 before use, so 5 becomes 5000.
		if (recordController.readFirstMeasureTime() == null) {
			dateSwitch.setMinTime(System.currentTimeMillis());
		} else {
			dateSwitch.setMinTime(recordController.readFirstMeasureTime() * 1000L);
		}
		// Listeners are attached before setupAdapter loads data.
		expandableList.setOnChildClickListener(new ChildClickListener());
		expandableList.setOnItemLongClickListener(new ItemLongClickListener());

		expandableList.setOnGroupExpandListener(new GroupExpandListener());
		expandableList.setOnGroupCollapseListener(new GroupCollapseListener());

		dateSwitch.setOnDateChangeListener(new DateSwitchListener());
		setupAdapter();
	}

	private void updateStatusViews() {
		// An empty group list shows the empty text; any group hides it.
		if (recordController.getGroupData().size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
		// The import layout is hidden first and only shown again by the link branches below.
		dataImportLayout.setVisibility(View.GONE);

		// 当前数据导入的状态 ，可能是正在导入或者是其他，导入中不处理
		int measureState = measureController.getStateCode();
		boolean isChanged = false;
		// Only when progressMax is 0 does the measure state matter: state 3 skips all link text
		// updates below, while state 0 hides numberText, which the branches below may show again.
		if (progressMax == 0) {
			maxText.setText("");
			switch (measureState) {
			case 3:
				isChanged = true;
				break;
			case 0:
				numberText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		if(!isChanged){
			NativeDlna nativeDlna = NativeDlna.getInstance();
			// With a record open, the text reads "linked" only while the router is connected and
			// not finished; disconnected or finished both show the link text.
			if (recordController.isRecordOpen()) {
				if (!nativeDlna.isConnected()) {
					numberText.setText(com.sellarel.mcloud.rafy.R.string.erouter_link);
				} else {
					if (!nativeDlna.isFinished()) {
						numberText.setText(com.sellarel.mcloud.rafy.R.string.erouter_linked);
					} else {
						numberText
								.setText(com.sellarel.mcloud.rafy.R.string.erouter_link);
					}
				}
				numberText.setOnClickListener(this);
				numberText.setVisibility(View.VISIBLE);
				// 添加监听事件和状态
				dataImportLayout.setVisibility(View.VISIBLE);
			} else {
				// With no record open, a connected router shows the finished text and the import
				// strip; otherwise both are hidden.
				if (nativeDlna.isConnected()) {
					numberText.setText(com.sellarel.mcloud.rafy.R.string.erouter_finished);
					numberText.setOnClickListener(this);
					numberText.setVisibility(View.VISIBLE);
					// 添加监听事件和状态
					dataImportLayout.setVisibility(View.VISIBLE);
				} else {
					numberText.setVisibility(View.INVISIBLE);
					dataImportLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 删除数据
	 */
	private Dialog deleteDialog;
	/**
	 * Group and child indices of the long-pressed row, set by ItemLongClickListener and read when
	 * deletion is confirmed.
	 */
	private int sumTimes;
	private int childTime;
	private Record selectedRecord;

	/**
	 * 显示删除Dialog
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            内容
	 */
	private void showDeleteDialog(String title, String msg, String okText,
			String cancelText) {
		// No dialog is shown while the host activity is finishing.
		if (activity.isFinishing()) {
			return;
		} else {
			if (deleteDialog == null) {
				this.createDeleteDialog(title, msg, okText, cancelText);
			}
			deleteDialog.show();
		}
	}

	/**
	 * 创建确认dialog
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            内容
	 */
	private void createDeleteDialog(String title, String msg, String okText,
			final String cancelText) {
		ConfirmDialog.ConfirmDialogListener listen = new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				// 确定删除
				deleteDialog.dismiss();
				// Uses the field values at confirm time, that is, the indices from the latest long
				// press.
				deleteRecord(sumTimes, childTime);
			}

			@Override
			public void onCancel() {
				// 取消
				deleteDialog.dismiss();
			}
		};
		deleteDialog = new ConfirmDialog(activity, 1,
				listen, title, msg, okText, cancelText).create();
	}

	/**
	 * 删除记录
	 * 
	 * @param sumtimes
	 * @param childindex
	 */
	private void deleteRecord(final int sumtimes, final int childindex) {

		// A group index past the end of the child data aborts quietly; the child index is not
		// range-checked.
		if (recordController.getChildData().size() <= sumtimes) {
			return;
		}
		selectedRecord = recordController.getChildData().get(sumtimes)
				.get(childindex);
		// The selected day from the date switch is passed along with the record.
		recordController.deleteRecord(selectedRecord, dateSwitch.getTime(),
                new OnCompleteListener() {
					@Override
					public void onComplete(int errorCode, Object obj) {
						// Results arriving after the host is gone or finishing are dropped.
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						// A toast is shown for every result code; only 11403 also refreshes the
						// status views.
						ErrorDialogManager.showErrorToast(activity,
                                13, errorCode);
						switch (errorCode) {
						case 10001:
							break;
						case 11403:
							// 删除完成，需要刷新UI。
							updateStatusViews();
							break;
						}
						return;
					}
				});
	}

	/**
	 * @description 子项点击
	 * 
	 */
	class ChildClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The record is located by the list's group and child positions within the
			// controller's child data.
			final String uid = recordController.getChildData()
					.get(groupPosition).get(childPosition).getMeasureUID();
			// The history entry is hidden before the detail fragment for the record's UID is
			// shown.
			activity.setHideHistoryEntry(true);
			activity.showFragment(cacheModule.obtainSingleDetail(uid));
			return true;
		}

	}

	/**
	 * @description 长按删除
	 * 
	 */
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Indices come from view tags set on each row; a childTime of -1 opens no dialog,
			// though the long press is still consumed.
			childTime = (Integer) view
					.getTag(com.sellarel.mcloud.rafy.R.id.oxygen_history_list_child_time);
			sumTimes = (Integer) view
					.getTag(com.sellarel.mcloud.rafy.R.id.oxygen_history_list_sum_times);

			if (childTime != -1) {
				showDeleteDialog(
						getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title),
						getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_content),
						getString(com.sellarel.mcloud.rafy.R.string.action_delete),
						getString(com.sellarel.mchat.R.string.action_cancel));
			}
			return true;
		}
	}

	/**
	 * 通过日期控件获取日期
	 * 
	 */
	class DateSwitchListener implements DateSwitchView.OnDateChangeListener {

		@Override
		public void onDateChanged(long time) {
			// Reloads statistics for the newly chosen day; the observing adapter is updated
			// through recordController.
			recordController.refreshStatistics(time);
		}

		@Override
		public void onLimitReached(Enum<?> limitType) {
			// Only the lower limit gives feedback, toast code 11401; reaching the upper limit is
			// silent.
			if (limitType == DateSwitchView.LimitType.REACHER_MINIMUM) {
				ErrorDialogManager.showErrorToast(activity,
                        13, 11401);
			}
		}
	}

	/**
	 * @description 扩展List的展开
	 * 
	 */
	class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			expandedGroups.put(groupPosition, groupPosition);
		}
	}

	/**
	 * @description 扩展List的折叠
	 * 
	 */
	class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
			expandedGroups.delete(groupPosition);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The configure text and the status text both open the router screen.
		case com.sellarel.mchat.R.id.actionbar_configure:
			openEcgRouter(this);
			
			break;
		case com.sellarel.widget.R.id.actionbar_left:
			// The back arrow goes through handleBack, which hands back handling to the activity.
			handleBack();
			break;
		case com.sellarel.mcloud.rafy.R.id.numberText:
			openEcgRouter(this);
			break;
		}
	}

	@Override
	public void handleBack() {
		// Back handling is delegated entirely to the host activity.
		activity.handleBack();
	}
	
	public void openEcgRouter(Fragment f){
		// The fragment argument is unused; the router activity is always started from the host.
		ERouterActivity.start(activity);
	}

	@Override
	public void propertyChange(PropertyChangeEvent newData) {
		// Either refresh property reloads data for the day shown in the date switch, keeping the
		// user's selected date.
		if ("property_refresh_my_modules".equals(newData
				.getPropertyName())
				|| "property_refresh_history_data"
						.equals(newData.getPropertyName())) {
			//同步数据立即刷新
			recordController.refreshStatistics(dateSwitch.getTime());
			// updateStatusViews touches the host and views, so it is skipped once detached.
			if (!isDetached()) {
				updateStatusViews();
			}
		}
	}


    /**
     * Device messages are ignored on this screen, without calling the base implementation.
     */
    @Override
    public void handleDeviceMessage(Message msg) {
    }
}

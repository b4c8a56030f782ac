/*
 * Shows the saved ECG records as an expandable list grouped for the date chosen in a
 * DateSwitchView, and shows a status banner for importing cached data through the e-router. The
 * inherited recordController holds the group and child lists. Changing the date or receiving a
 * PropertyCenter refresh event calls refreshStatistics, and the adapter is registered as an
 * observer of the controller. Setup runs in order: onAttach looks up the ECG module, onCreateView
 * binds the views and subscribes to PropertyCenter, then onActivityCreated wires the listeners and
 * fills the list. onDestroyView undoes the subscription and the observer. A long press saves a
 * group and child index, and confirming the delete dialog uses those saved indices to remove the
 * record. Tapping a record opens its detail fragment from the ECG module.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.electrocardiogram.adapter.EcgListExpandableAdapter;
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

public class EcgHistoryFragment extends BaseEcgFragment implements OnClickListener, PropertyChangeListener {

	private MeasureDataActivity activity;
	/**
	 * Gives the detail fragment for a tapped record; set again on every attach.
	 */
	private ModuleController<?> ecgModule;
	private DateSwitchView dateSwitch;
	/** 测量列表的总布局 */
	private FloatingGroupExpandableListView listView;
	/** 列表控制器 */
	private EcgListExpandableAdapter adapter;

	private com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter floatingAdapter;
	/** 空列表 */
	private TextView emptyText;
	private View rootView;
	/**
	 * Stays 0 in this class, so refreshVisibility always takes its progressCount == 0 branch and
	 * the progress bar starts with a maximum of 0.
	 */
	private int progressCount = 0;
	private int progress = 0;
	private TextView debugText;
	private ImageView cancelImport;
	private LinearLayout rateLayout;
	private RelativeLayout importLayout;

	// 记录expandablelist状态
	private SparseIntArray expandedGroups = new SparseIntArray();
	private List<Record> records = null;
	/** 测量列表的对话框 */
	private Dialog deleteDialog;
	private TextView numberText;
	/**
	 * 所选组的索引
	 */
	private int sumTimes;
	/**
	 * 子项目编号
	 */
	private int childTime;
	private Record selectedRecord;

	private TextView maxText;

	private MyHorizontalProgressBar progressBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureDataActivity) activity;
		// Resolved by device type each time the fragment attaches, so it follows the module
		// manager's current ECG module.
		ecgModule = DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ECG);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	protected void setupActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();

		LayoutParams actionBarLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		TextView mTitle = (TextView) view.findViewById(R.id.actionbar_title);
		ImageButton mLeftButton = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
		ImageButton mRightButton = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
		TextView configure = (TextView) view.findViewById(com.sellarel.mchat.R.id.actionbar_configure);
		mTitle.setText(getResources().getString(com.sellarel.mcloud.rafy.R.string.module_ecg));
		mLeftButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		mLeftButton.setOnClickListener(this);
		configure.setText("数据传输器配置");
		configure.setOnClickListener(this);
		// Hidden, but it still gets an image and a click listener. onClick has no case for its id,
		// so tapping it would do nothing.
		mRightButton.setVisibility(View.GONE);
		mRightButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.settingview_navibar_ic_detect);
		mRightButton.setOnClickListener(this);
		configure.setVisibility(View.VISIBLE);
		actionBar.setCustomView(view, actionBarLayout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Locks the host activity to portrait while this view is created.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_history_list, container, false);
		setupActionBar();
		progressBar = (MyHorizontalProgressBar) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.horizontalProgressBar);
		progressBar.setMax(progressCount);
		progressBar.setProgress(progress);
		progressBar.setOnClickListener(this);
		numberText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.numberText);
		maxText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.maxText);
		maxText.setText(String.valueOf(progressCount));
		importLayout = (RelativeLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.rl_ecg_data_import);
		cancelImport = (ImageView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_cancel_import);
		cancelImport.setOnClickListener(this);
		cancelImport.setVisibility(View.INVISIBLE);
		debugText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.debug_text);
		rateLayout = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.ll_data_rate);
		dateSwitch = (DateSwitchView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.date_widget);
		listView = (FloatingGroupExpandableListView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.expandableListView_list);
		emptyText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_history_list_text);
		// Paired with removePropertyChangeListener in onDestroyView, so a destroyed view never
		// receives refresh events.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);

		// recordController is inherited. Removing the adapter as an observer stops updates from
		// reaching a list whose view is gone. The adapter field itself survives and is reused by
		// the next refreshList.
		if (recordController != null) {
			recordController.deleteObserver(adapter);
			recordController = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setupListeners runs refreshList, which creates the adapter and sets the date. It must
		// run before refreshVisibility, which reads the controller's group list.
		setupListeners();

		refreshVisibility();

		progressBar.setOnProgressListener(new MyHorizontalProgressBar.OnProgressListener() {

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onComplete() {
				// Resets the bar once it reports that it is complete, so the next run starts from
				// empty.
				progressBar.reset();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshVisibility();
	}

	private void refreshList() {
		// Always loads today's statistics, whatever date the switch showed before.
		recordController.refreshStatistics(System.currentTimeMillis());
		// The adapter and its floating wrapper are built once and reused on later calls. Each call
		// registers the adapter as an observer again, and onDestroyView removes it.
		if (adapter == null) {
			adapter = new EcgListExpandableAdapter(activity);
			floatingAdapter = new com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter(adapter);
		}
		listView.setAdapter(floatingAdapter);
		recordController.addObserver(adapter);
		adapter.setData(recordController.getGroupList(), recordController.getChildList());
		listView.setGroupIndicator(null);
		// Opens the first group so the newest entries are visible without a tap.
		listView.expandGroup(0);
		adapter.notifyDataSetChanged();
	}

	private void setupListeners() {
		dateSwitch.setTimeMillis(System.currentTimeMillis());
		dateSwitch.setTimeMillis(System.currentTimeMillis());
		// A null first-measure time means there are no records, so the minimum is set to now and
		// the user cannot move to an earlier date.
		if (recordController.getFirstMeasureTime() == null) {
			dateSwitch.setMinTime(System.currentTimeMillis());
		} else {
			// The stored time is in seconds and the view uses milliseconds; for example, 90
			// becomes 90000.
			dateSwitch.setMinTime(recordController.getFirstMeasureTime() * 1000L);
		}

		listView.setOnChildClickListener(new ChildClickListener());
		listView.setOnItemLongClickListener(new ItemLongClickListener());
		listView.setOnGroupExpandListener(new GroupExpandListener());
		listView.setOnGroupCollapseListener(new GroupCollapseListener());
		dateSwitch.setOnDateChangeListener(new DateListener());

		refreshList();
	}

	private void refreshVisibility() {
		if (recordController.getGroupList().size() == 0) {
			this.emptyText.setVisibility(View.VISIBLE);
		} else {
			this.emptyText.setVisibility(View.GONE);
		}
		// Hidden first, so the banner appears only when one of the branches below shows it again.
		importLayout.setVisibility(View.GONE);
		boolean willbeHidden = false;
		// Read from the inherited controller and checked only when progressCount is 0. Code 0
		// hides numberText but still runs the banner logic, and code 3 skips the banner logic, so
		// the import layout stays hidden. Other codes change nothing here.
		final int flag = controller.getStateCode();
		if (progressCount == 0) {
			maxText.setText("");
			switch (flag) {
			case 0:
				numberText.setVisibility(View.GONE);
				break;
			case 3:
				willbeHidden = true;
				break;
			}

		}
		if (!willbeHidden) {
			NativeDlna dlna = NativeDlna.getInstance();
			// With cached data, the "linked" text shows only while connected and not finished.
			// Being disconnected or finished shows the "link" text. Either way the banner is
			// visible and tapping it opens the e-router screen.
			if (recordController.hasCachedData()) {
				if (!dlna.isConnected()) {
					numberText.setText(com.sellarel.mcloud.rafy.R.string.erouter_link);
				} else if (!dlna.isFinished()) {
					numberText.setText(com.sellarel.mcloud.rafy.R.string.erouter_linked);
				} else {
					numberText.setText(com.sellarel.mcloud.rafy.R.string.erouter_link);
				}
				numberText.setOnClickListener(this);
				numberText.setVisibility(rootView.VISIBLE);
				importLayout.setVisibility(View.VISIBLE);
			} else {
				// With no cached data, a live connection shows the "finished" text and the banner,
				// and no connection hides both.
				if (dlna.isConnected()) {
					numberText.setText(com.sellarel.mcloud.rafy.R.string.erouter_finished);
					numberText.setOnClickListener(this);
					numberText.setVisibility(rootView.VISIBLE);
					importLayout.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the text's space in the layout, unlike the GONE used for the
					// import layout.
					numberText.setVisibility(rootView.INVISIBLE);
					importLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showDeleteDialog(String title, String content, String confirm, String cancel) {
		// Showing a dialog on a finishing activity can throw, so nothing is shown then.
		if (activity.isFinishing()) {
			return;
		}
		// Built only on the first call and reused after that, so the title and button texts passed
		// in later calls are ignored.
		if (this.deleteDialog == null) {
			buildDeleteDialog(title, content, confirm, cancel);
		}
		this.deleteDialog.show();

	}

	private void buildDeleteDialog(String title, String content, String confirm, String cancel) {
		ConfirmDialog.ConfirmDialogListener confirmDialogListener = new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onCancel() {
				deleteDialog.dismiss();
			}

			@Override
			public void onConfirm() {
				//requestDelete
				deleteDialog.dismiss();
				// Reads the fields as they are when confirm is pressed, not when the dialog was
				// built.
				requestDelete(sumTimes, childTime);
			}
		};

		deleteDialog = new ConfirmDialog(activity, 1, confirmDialogListener, title, content, confirm, cancel).create();
	}

	/**
	 * 请求数据删除
	 * 
	 * @param sumTimes
	 *            总项目的索引
	 * @param childTime
	 *            子项目的索引
	 */
	private void requestDelete(int sumTimes, int childTime) {
		// Returns when the child list holds no group at index sumTimes. The get below uses the
		// indices saved by the last long press.
		if (recordController.getChildList().size() <= sumTimes) {
			return;
		}
		this.selectedRecord = recordController.getChildList().get(sumTimes).get(childTime);
		// Passes the date now shown, so the controller can refresh that day's statistics after the
		// delete.
		recordController.deleteRecord(selectedRecord, dateSwitch.getTime(), new OnCompleteListener() {

			@Override
			public void onComplete(int type, Object result) {
				// The callback may arrive after the fragment has left its activity, and then the
				// toast and the view updates are skipped.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// A toast is shown for every result code, but only 11403 also refreshes the empty
				// text and banner state.
				ErrorDialogManager.showErrorToast(activity, 13, type);
				switch (type) {
				case 11403:
					refreshVisibility();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 点击某一条记录.
	 */
	class ChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The list positions index directly into the controller's child list, so the adapter
			// must present the data in that same order.
			List<Record> childs = recordController.getChildList().get(groupPosition);
			String MeasureUID = childs.get(childPosition).getMeasureUID();
			// Set before showFragment so the host hides the history entry for the detail screen.
			activity.setHideHistoryEntry(true);
			activity.showFragment(ecgModule.obtainSingleDetail(MeasureUID));
			return true;
		}

	}

	/**
	 * 长按某一条记录.
	 */
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter must tag each row with both integers; a missing tag would throw when it
			// is unboxed. Rows whose child time is -1 open no dialog. Returning true consumes the
			// long press.
			childTime = (Integer) view.getTag(com.sellarel.mcloud.rafy.R.id.oxygen_history_list_child_time);
			sumTimes = (Integer) view.getTag(com.sellarel.mcloud.rafy.R.id.oxygen_history_list_sum_times);
			if (childTime != -1) {
				showDeleteDialog(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title), getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_content),
						getString(com.sellarel.mcloud.rafy.R.string.action_delete), getString(com.sellarel.mchat.R.string.action_cancel));
			}
			return true;
		}
	}

	class DateListener implements DateSwitchView.OnDateChangeListener {

		@Override
		public void onDateChanged(long date) {
			// Only refreshes the controller; the list updates through the adapter registered as an
			// observer.
			recordController.refreshStatistics(date);
		}

		@Override
		public void onLimitReached(Enum<?> tag) {

			// Only the minimum limit shows a toast; reaching the maximum date is silent.
			if (tag == DateSwitchView.LimitType.REACHER_MINIMUM) {
				ErrorDialogManager.showErrorToast(activity, 13, 11401);
			}
		}
	}

	@Override
	public void handleBack() {
		activity.handleBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		// The configure text and the status text both open the same e-router screen.
		case com.sellarel.mchat.R.id.actionbar_configure:
			openErouter(this);
			break;
		case com.sellarel.mcloud.rafy.R.id.numberText:
			openErouter(this);
			break;

		}
	}

	public void openErouter(Fragment fragment) {
		// The fragment argument is not used; the screen is started from the host activity.
		ERouterActivity.start(activity);
	}

	class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {
			expandedGroups.put(groupPosition, groupPosition);
		}
	}

	class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
			expandedGroups.delete(groupPosition);
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Either property reloads the statistics for the date now shown. The visibility refresh is
		// skipped once the fragment is detached.
		if ("property_refresh_my_modules".equals(event.getPropertyName()) || "property_refresh_history_data".equals(event.getPropertyName())) {
			recordController.refreshStatistics(dateSwitch.getTime());
			if (!isDetached())
				refreshVisibility();
		}
	}

}

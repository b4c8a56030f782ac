/*
 * Shows the history list for the UP module in an expandable list, filtered by the date chosen in a
 * DateSwitchView. onAttach gets the shared cache controller, and onCreateView binds the views,
 * loads statistics for today, limits the date range to the earliest recorded measurement and
 * registers for PropertyCenter events. Loaded data reaches the adapter because bindViews registers
 * it as an observer of the controller. Deletes go from an item's delete listener to a confirmation
 * dialog and then to the controller, and the empty text follows the size of the controller's group
 * data. onDestroyView undoes both the observer and the PropertyCenter registrations.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.urinaproduction.adapter.UpGroupAdapter;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionListController;
import com.sellarel.cloud.measure.urinaproduction.item.UpListItem.UrinaryProductionDeleteListener;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 数据中心历史数据列表容器。
 * 
 *
 */
public class UrinaryProductionHistoryFragment extends BaseFragment
		implements
		ShareAction, PropertyChangeListener {

	private MeasureDataActivity activity;
	private ExpandableListView listView;
	private UpGroupAdapter adapter;
	private DateSwitchView dateSwitch;
	private UrinaryProductionListController cacheController;

	/**
	 * Held only so that the cache controller can be fetched from it in onAttach.
	 */
	private ModuleController<?> module;

	// 空视图
	private TextView emptyView;

	private UrinaryProductionDeleteListener deleteListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureDataActivity) activity;
		DefaultModuleManager mManager = DefaultModuleManager.getInstance();
		// The module is looked up by device type and not by account, so this page shows whatever
		// controller the manager returns for UP.
		module = mManager.getModuleByType(DeviceType2.UP);
		cacheController = (UrinaryProductionListController) module
				.getCacheController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_up_history_list,
				container, false);

		// bindViews creates dateSwitch and adapter, so it must run before loadData and
		// setupDateSwitch.
		bindViews(view);

		// Runs after bindViews and before setupDateSwitch, so the first load always uses the
		// current time and not a date picked in the switch.
		loadData();

		setupDateSwitch();
		updateEmptyView(null);
		// The registration is removed in onDestroyView, so events stop once the view is gone.
		PropertyCenter.getInstance().addPropertyChangeListener(this);

		return view;
	}

	private void bindViews(View view) {
		// 顶部选择器
		dateSwitch = (DateSwitchView) view.findViewById(R.id.date_widget);
		listView = (ExpandableListView) view.findViewById(R.id.elv_up_list);
		emptyView = (TextView) view
				.findViewById(R.id.tv_up_history_list_no_data_text);

		// 设置今天
		dateSwitch.setMaxTime(System.currentTimeMillis());

		adapter = new UpGroupAdapter(getActivity());
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);

		// Paired with deleteObserver in onDestroyView; without it the controller would keep a
		// reference to an adapter whose list no longer exists.
		cacheController.addObserver(adapter);

	}


	/**
	 * 设置日期选择器的最小时间及监听，并注册删除监听。
	 */
	private void setupDateSwitch() {
		// readFirstMeasureTime is treated as seconds, because it is multiplied by 1000 to give
		// milliseconds; for example 1,500,000,000 becomes 1,500,000,000,000 ms. The L suffix makes
		// that multiplication use long arithmetic.
		if (cacheController.readFirstMeasureTime() == null) {
			// 无最早测量时间时取当前时间。
			dateSwitch.setMinTime(System.currentTimeMillis());
		} else {
			dateSwitch
					.setMinTime(cacheController.readFirstMeasureTime() * 1000L);
		}

		dateSwitch.setOnDateChangeListener(new DateSwitchView.OnDateChangeListener() {

			@Override
			public void onDateChanged(long millisecond) {
				// 捕获焦点，避免因焦点导致不必要的事件振动。
				dateSwitch.clearFocus();
				// The data is reloaded for the new day, and the adapter sees the change through
				// its observer registration.
				cacheController.loadStatistics(millisecond);
			}

			@Override
			public void onLimitReached(Enum<?> limitType) {
				// A toast appears only when the user tries to go before the minimum date; any
				// other limit type is ignored.
				if (limitType == DateSwitchView.LimitType.REACHER_MINIMUM) {
					ErrorDialogManager.showErrorToast(activity,
							13,
							11401);
				}

			}
		});

		deleteListener = new UrinaryProductionDeleteListener() {
			@Override
			public void onDelete(Object data) {
				confirmDelete(data);
			}
		};

		// The adapter passes each item's delete request to confirmDelete through this listener.
		adapter.setDeleteListener(deleteListener);
	}

	private void loadData() {
		cacheController.loadStatistics(System.currentTimeMillis());

		// The adapter gets the group and child data that loadStatistics left in the controller.
		adapter.setData(cacheController.getGroupData(),
				cacheController.getYearChildData());

		updateEmptyView(null);
	}

	private void confirmDelete(final Object data) {

		// No dialog is built unless the activity reports itself as active.
		if (!activity.isActive) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity
				.getString(R.string.history_list_delete_title));
		builder.setMessage(activity
				.getString(R.string.history_list_delete_content));
		builder.setCancelable(true);
		builder.setPositiveButton(activity.getString(R.string.action_delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteRecord(data);
					}
				});
		// The cancel button only closes the dialog, so the record stays.
		builder.setNegativeButton(activity.getString(com.sellarel.mchat.R.string.action_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;

					}
				});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	private void deleteRecord(Object data) {
		// A null item is ignored; anything else must be a UrinaryProduction, or the cast throws.
		if (data == null) {
			return;
		}

		UrinaryProduction uProduction = (UrinaryProduction) data;
		// The delete is tied to the date shown in the switch, so the controller can refresh that
		// day's list.
		cacheController.deleteMeasure(uProduction, dateSwitch.getTime(),
				new OnCompleteListener() {
					@Override
					public void onComplete(int type, Object result) {
						// The callback may arrive after the screen has closed, so it returns early
						// when the activity is gone or finishing.
						if (activity == null || activity.isFinishing())
							return;

						// A toast is shown for every result type, and only type 11403 also
						// refreshes the empty text.
						ErrorDialogManager.showErrorToast(activity,
								13, type);

						switch (type) {
						case 10001:
							break;
						case 11403:
							updateEmptyView(null);
							break;
						default:
							break;
						}

					}
				});

	}

	/**
	 * 根据历史数据实体更新当前界面的空视图。
	 */
	private void updateEmptyView(View view) {

		// 当为true时，表示当日是有数据的。
		if (cacheController.getGroupData().size() > 0) {
			// The view argument is not read; the empty text depends only on whether the group data
			// has any entries.
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDestroyView() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		cacheController.deleteObserver(adapter);
		super.onDestroyView();
	}

	@Override
	public void execute() {
		// Sharing is not offered for this page; a tip toast is shown when share is pressed while
		// it is selected.
		ErrorDialogManager.showTipToast(getActivity(), R.string.list_no_stare);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only the module refresh and history refresh events are handled, and all other properties
		// are ignored.
		if ("property_refresh_my_modules".equals(event
				.getPropertyName())
				|| "property_refresh_history_data".equals(event
						.getPropertyName())) {
			// While the fragment is attached, the minimum date is recomputed in the same way as in
			// setupDateSwitch, and the date currently shown is reloaded.
			if (!isDetached()) {
				dateSwitch
						.setMinTime(cacheController.readFirstMeasureTime() == null ? System
								.currentTimeMillis()
								: cacheController.readFirstMeasureTime() * 1000L);
				cacheController.loadStatistics(dateSwitch.getTime());
			}
			updateEmptyView(null);
		}
	}
}

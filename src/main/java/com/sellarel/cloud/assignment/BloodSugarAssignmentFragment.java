/*
 * Shows a blood sugar assignment's progress and the newest locally cached blood sugar reading, and
 * lets the user start a cloud measurement, start manual input, or open the data center for that
 * reading. onCreateView binds the views and registers with PropertyCenter, and onDestroy
 * unregisters. onStart reads the Assignment from the arguments, or finishes the activity if none
 * was passed. It then looks up the module, starts a server refresh and redraws from the cache at
 * once. The refresh callback parses the server JSON into the same Assignment object, reloads the
 * cache and redraws if the fragment is visible. A "property_refresh_my_modules" event repeats that
 * refresh, and the assignment is saved and restored under "blood_sugar_task".
 */
package com.sellarel.cloud.assignment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.AccountUpdateTask;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class BloodSugarAssignmentFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

	private View rootView;
	private TextView tvMeasureNum, tvLastMeasureTime, tvTimeType, tvResult, tvBuyDevice, tvSocial;
	private ImageView ivResultType;
	private ImageView ivComplete;
	private Button btnCloudMeasure, btnManualInput;

	private LinearLayout llWithData, llWithoutData;
	/**
	 * Null until onStart or onRestoreState sets it; the server callback changes this same object
	 * in place through Assignment.parse.
	 */
	private Assignment assignment = null;
	/**
	 * First entry of the cached list, or null when the cache is empty; refreshView picks the
	 * with-data or without-data layout from it.
	 */
	private BloodSugar latestBloodSugar;
	private BloodSugarModule module;
	private ProgressMonitor progressMonitor;

	@Override
	public void onStart() {
		super.onStart();
		// Without the assignment argument the host activity is finished and no loading happens.
		if (getArguments() == null || !getArguments().containsKey("key_assignment")) {
			getActivity().finish();
			return;
		}
		// Read from arguments only when still null, so an assignment restored in onRestoreState,
		// or one already updated by the server, survives a restart.
		if(assignment == null){
			assignment = (Assignment) getArguments().getSerializable("key_assignment");
		}

		// The module must be set before the cache read below and before the refresh callback,
		// since both use it.
		module = (BloodSugarModule) MeasureFactory.getModuleByKey(DeviceType2.BS.getKey());
		// The refresh is asynchronous; the next two calls show cached values right away and the
		// callback redraws later.
		updateAssignment();
		loadLatestBloodSugar();
		refreshView();
	}

	private void loadLatestBloodSugar() {
		// 读取本地离线存储的数据列表
		@SuppressWarnings("unchecked")
		List<BloodSugar> cacheList = module.getCacheController().getCache().read(new DataQuery<RangeValue>());
		Log.i("Main", String.valueOf(cacheList));
		// A null or empty list clears latestBloodSugar, so a stale record is never shown after the
		// cache empties.
		if (cacheList != null && cacheList.size() > 0) {
			latestBloodSugar = cacheList.get(0);
		} else {
			latestBloodSugar = null;
		}
	}

	private void refreshView() {
		// Views are left untouched until an assignment is known.
		if (assignment == null)
			return;
		// Example: total 3 and progress 1 give a monitor with max 3 and value 1, and tvMeasureNum
		// shows "3".
		progressMonitor.setMax(assignment.getProgressTotal());
		progressMonitor.setProgress(assignment.getProgress());
		ivComplete.setVisibility(progressMonitor.isComplete() ? View.VISIBLE : View.INVISIBLE);
		tvMeasureNum.setText(String.valueOf(assignment.getProgressTotal()));
		if (latestBloodSugar == null) {
			llWithData.setVisibility(View.GONE);
			llWithoutData.setVisibility(View.VISIBLE);
		} else {
			llWithData.setVisibility(View.VISIBLE);
			llWithoutData.setVisibility(View.GONE);
			// The stored time is in seconds; multiplying by 1000L turns it into milliseconds in
			// long arithmetic, e.g. 1500000000 becomes 1500000000000.
			tvLastMeasureTime.setText("" + DateUtils.DATE_TIME_FORMAT.format(latestBloodSugar.getMeasureTime() * 1000L));
			tvTimeType.setText(latestBloodSugar.getMeasureStateDisplay());
			tvResult.setText(latestBloodSugar.getSugarDisplay());
			// The module maps the record to the drawable that marks its result state.
			ivResultType.setBackgroundResource(module.getRecordStateResourceId(latestBloodSugar));
		}
		// A null social tip is shown as an empty string.
		tvSocial.setText(assignment.getSnstip() == null ? "" : assignment.getSnstip());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated against the container for layout parameters but not attached, which the
		// fragment framework does itself.
		rootView = inflater.inflate(R.layout.fragment_pregnancy_bloodsugar, container, false);

		onVisible();

		tvMeasureNum = (TextView) this.rootView.findViewById(R.id.tv_measure_num);
		tvLastMeasureTime = (TextView) this.rootView.findViewById(R.id.tv_last_measure_time);
		tvTimeType = (TextView) this.rootView.findViewById(R.id.tv_time_type);
		tvResult = (TextView) this.rootView.findViewById(R.id.tv_result);
		tvBuyDevice = (TextView) this.rootView.findViewById(R.id.tv_buy_blood_sugar_device);
		tvSocial = (TextView) this.rootView.findViewById(R.id.tv_blood_sugar_social);
		ivResultType = (ImageView) this.rootView.findViewById(R.id.iv_result_type);
		btnManualInput = (Button) this.rootView.findViewById(R.id.btn_manual_input);
		ivComplete = (ImageView) this.rootView.findViewById(R.id.iv_complete);
		btnCloudMeasure = (Button) this.rootView.findViewById(R.id.btn_cloud_measure);
		progressMonitor = (ProgressMonitor) this.rootView.findViewById(R.id.progressMonitor1);
		llWithData = (LinearLayout) this.rootView.findViewById(R.id.ll_with_data);
		llWithoutData = (LinearLayout) this.rootView.findViewById(R.id.ll_without_data);
		// Registered here and removed in onDestroy; updateAssignment runs on each matching event
		// while registered.
		PropertyCenter.getInstance().addPropertyChangeListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			getActivity().finish();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			TaskIntroductionActivity.start(getActivity(), "file:///android_asset/attention_bs.html", 0);
			break;
		case R.id.btn_cloud_measure:
			// Both buttons use the same module proxy and differ only in the "key_measuretype"
			// extra, "measure" or "input", set just before MeasureActivity starts.
			module.getMeasureFragmentProxy().putExtra("key_measuretype", "measure");
			MeasureActivity.start(getActivity(), module.getMeasureFragmentProxy());
			break;
		case R.id.btn_manual_input:
			module.getMeasureFragmentProxy().putExtra("key_measuretype", "input");
			MeasureActivity.start(getActivity(), module.getMeasureFragmentProxy());
			break;
		// This row is visible only when refreshView found a cached record, which supplies the
		// measure UID passed on.
		case R.id.ll_with_data:
			// 跳转到数据中心
			MeasureDataActivity.start(getActivity(), 268435457, latestBloodSugar.getMeasureUID(), module);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestoreState(Bundle savedState) {
		super.onRestoreState(savedState);
		// Reads the key onSaveState writes; a null bundle keeps the current assignment.
		if (savedState != null) {
			assignment = (Assignment) savedState.getSerializable("blood_sugar_task");
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events with no property name are ignored.
		if (evt == null || evt.getPropertyName() == null)
			return;

		if (evt.getPropertyName().equals("property_refresh_my_modules")) {
			updateAssignment();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	/**
	 * 从服务器更新当前任务的数据，并刷新页面。
	 */
	private void updateAssignment() {
		Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
		// With no signed-in account, or no assignment yet, the refresh is skipped and only an
		// error is logged.
		if (currentAccount == null) {
			Log.e(this.getClass().getSimpleName(), "通常是账号被注销的情况，请检查");
			return;
		}
		if (assignment == null) {
			Log.e(this.getClass().getSimpleName(), "检查页面数据是否被销毁");
			return;
		}

		// Requests the assignment by its task id; the other two arguments are passed as null.
		AccountUpdateTask task = new AccountUpdateTask(currentAccount, assignment.getTaskId(), null, null);
		task.setListener(new TaskListener() {

			@Override
			public void onPostExecute(int code, TaskResult result) {
				super.onPostExecute(code, result);
				JsonResponse response = (JsonResponse) result;
				// A response without JSON leaves the assignment and the view unchanged.
				if (response.getJson() == null)
					return;
				// Parsing into the existing object keeps every holder of the assignment reference
				// up to date, including the next saved state.
				Assignment.parse(assignment, response.getJson());
				loadLatestBloodSugar();
				// When not visible, the redraw waits for the next onStart.
				if (isVisible())
					refreshView();
			}
		});
		task.execute();
	}

	@Override
	protected void onSaveState(android.os.Bundle outState) {
		// Written before the superclass call, under the key onRestoreState reads.
		outState.putSerializable("blood_sugar_task", assignment);
		super.onSaveState(outState);
	}

	@Override
	protected void onVisible() {
	}

	@Override
	protected void onFirstTimeLaunched() {
		super.onFirstTimeLaunched();
		// Draws once before the click listeners below are attached.
		refreshView();
		// 手动输入功能
		btnManualInput.setOnClickListener(this);
		// 云测量功能
		btnCloudMeasure.setOnClickListener(this);
		rootView.findViewById(R.id.actionbar_right).setOnClickListener(this);
		// 数据中心的入口
		llWithData.setOnClickListener(this);
		tvBuyDevice.setOnClickListener(this);
	}
}

/*
 * Shows a fetal movement assignment's progress and the newest cached fetal movement record's
 * average, and offers cloud measurement and the data center entry. onCreateView binds the views
 * and registers with PropertyCenter, and onDestroy unregisters. onActivityCreated attaches the
 * button listeners and reads a saved assignment under "fetal_movement_task". onStart then reloads
 * the assignment from the arguments, starts a server refresh and redraws from the cache. The
 * refresh callback parses the server JSON into the same Assignment object, reloads the cache and
 * redraws when visible. A "property_refresh_my_modules" event repeats the refresh.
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
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.AccountUpdateTask;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementModule;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 胎动
 */
public class FetalMovementAssignmentFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

	private View rootView;
	private TextView tvMeasureNum, tvLastMeasureTime, tvResult, tvBuyDevice, tvSocial;
	private ImageView ivComplete, ivResultType;
	private Button btnCloudMeasure;
	private LinearLayout llWithData, llWithoutData;

	private FetalMovementModule module;
	/**
	 * Keeps the proxy from the most recent cloud measurement click.
	 */
	private MeasureProxy<?> measureProxy;
	/**
	 * Set from the arguments on each onStart and updated in place by the server callback.
	 */
	private Assignment assignment;
	/**
	 * First cached record or null; refreshView chooses its layout from this value.
	 */
	private FetalMovement latestFetalMovement;
	private ProgressMonitor progressMonitor;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written under the key onActivityCreated reads back.
		outState.putSerializable("fetal_movement_task", assignment);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent view.
		rootView = inflater.inflate(R.layout.fragment_pregnancy_fetal_movement, null);
		onVisible();

		tvMeasureNum = (TextView) this.rootView.findViewById(R.id.tv_measure_num);
		tvLastMeasureTime = (TextView) this.rootView.findViewById(R.id.tv_last_measure_time);
		tvResult = (TextView) this.rootView.findViewById(R.id.tv_result);
		tvBuyDevice = (TextView) this.rootView.findViewById(R.id.tv_buy_fetal_movement_device);
		tvSocial = (TextView) this.rootView.findViewById(R.id.tv_fetal_movement_social);
		ivComplete = (ImageView) this.rootView.findViewById(R.id.iv_complete);
		ivResultType = (ImageView) this.rootView.findViewById(R.id.iv_result_type);
		btnCloudMeasure = (Button) this.rootView.findViewById(R.id.btn_cloud_measure);
		progressMonitor = (ProgressMonitor) this.rootView.findViewById(R.id.progressMonitor1);
		llWithData = (LinearLayout) this.rootView.findViewById(R.id.ll_with_data);
		llWithoutData = (LinearLayout) this.rootView.findViewById(R.id.ll_without_data);
		// Removed again in onDestroy, so events reach only a live fragment.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A missing assignment argument finishes the host activity and skips loading.
		if (getArguments() == null || !getArguments().containsKey("key_assignment")) {
			getActivity().finish();
			return;
		}
		// Reread on every start, replacing any value restored in onActivityCreated.
		assignment = (Assignment) getArguments().getSerializable("key_assignment");

		module = (FetalMovementModule) MeasureFactory.getModuleByKey(DeviceType2.FM.getKey());
		// Asynchronous; the cache-based draw below shows data before the server answers.
		updateAssignment();
		loadLatestFetalMovement();
		refreshView();
	}

	private void loadLatestFetalMovement() {
		// 读取本地离线存储的数据列表
		@SuppressWarnings("unchecked")
		List<FetalMovement> cacheList = module.getCacheController().getCache().read(new DataQuery<RangeValue>());
		// Null or empty cache leaves no record, which selects the no-data layout.
		if (cacheList != null && cacheList.size() > 0) {
			latestFetalMovement = cacheList.get(0);
		} else {
			latestFetalMovement = null;
		}
	}

	private void refreshView() {
		// Nothing is drawn until an assignment is known.
		if (assignment == null)
			return;
		// E.g. total 5 and progress 2 give a monitor with max 5 and value 2, and "5" in
		// tvMeasureNum.
		progressMonitor.setMax(assignment.getProgressTotal());
		progressMonitor.setProgress(assignment.getProgress());
		ivComplete.setVisibility(progressMonitor.isComplete() ? View.VISIBLE : View.INVISIBLE);
		tvMeasureNum.setText(String.valueOf(assignment.getProgressTotal()));
		if (latestFetalMovement == null) {
			llWithData.setVisibility(View.GONE);
			llWithoutData.setVisibility(View.VISIBLE);
		} else {
			llWithData.setVisibility(View.VISIBLE);
			llWithoutData.setVisibility(View.GONE);
			// Seconds are scaled to milliseconds with long arithmetic before formatting.
			tvLastMeasureTime.setText("" + DateUtils.DATE_TIME_FORMAT.format(latestFetalMovement.getMeasureTime() * 1000L));
			// Shows the record's average fetal movement value as text.
			tvResult.setText("" + latestFetalMovement.getAvgFetal());
			ivResultType.setBackgroundResource(module.getRecordStateResourceId(latestFetalMovement));
		}
		tvSocial.setText(assignment.getSnstip() == null ? "" : assignment.getSnstip());
		// The data center click listener is attached on every redraw, not in onActivityCreated.
		llWithData.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 云测量功能
		btnCloudMeasure.setOnClickListener(this);
		rootView.findViewById(R.id.actionbar_right).setOnClickListener(this);
		tvBuyDevice.setOnClickListener(this);
		super.onActivityCreated(savedInstanceState);
		// Only present after a recreation; onStart overwrites it from the arguments.
		if (savedInstanceState != null) {
			assignment = (Assignment) savedInstanceState.getSerializable("fetal_movement_task");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			getActivity().finish();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			TaskIntroductionActivity.start(getActivity(), "file:///android_asset/attention_fm.html", 3);
			break;
		case R.id.btn_cloud_measure:
			measureProxy = module.getMeasureFragmentProxy();
			MeasureActivity.start(getActivity(), measureProxy);
			break;
		case R.id.ll_with_data:
			// The row is visible only when a cached record exists, which provides the measure UID.
			MeasureDataActivity.start(getActivity(), 268435457, latestFetalMovement.getMeasureUID(), module);
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器更新当前任务的数据，并刷新页面。
	 */
	private void updateAssignment() {
		Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
		// No account or no assignment means the refresh is skipped and an error is logged.
		if (currentAccount == null) {
			Log.e(this.getClass().getSimpleName(), "通常是账号被注销的情况，请检查");
			return;
		}
		if (assignment == null) {
			Log.e(this.getClass().getSimpleName(), "检查页面数据是否被销毁");
			return;
		}

		// Fetches the assignment by task id with the remaining two arguments null.
		AccountUpdateTask task = new AccountUpdateTask(currentAccount, assignment.getTaskId(), null, null);
		task.setListener(new TaskListener() {

			@Override
			public void onPostExecute(int code, TaskResult result) {
				super.onPostExecute(code, result);
				JsonResponse response = (JsonResponse) result;
				// A response without JSON leaves assignment and view unchanged.
				if (response.getJson() == null)
					return;
				// Parsing into the same object keeps the saved-state reference current; the cache
				// reload precedes the redraw.
				Assignment.parse(assignment, response.getJson());
				loadLatestFetalMovement();
				// Hidden fragments wait for the next onStart to redraw.
				if (isVisible())
					refreshView();
			}
		});
		task.execute();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events without a property name are ignored.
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

	@Override
	protected void onVisible() {
	}
}

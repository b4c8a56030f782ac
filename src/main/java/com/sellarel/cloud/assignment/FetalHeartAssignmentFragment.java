/*
 * Shows a fetal heart assignment's progress and the newest cached fetal heart record, and offers
 * cloud measurement and the data center entry. onCreateView binds the views and registers with
 * PropertyCenter, and onDestroy unregisters. onActivityCreated attaches the click listeners and
 * reads a saved assignment under "fetal_heart_task". onStart then reloads the assignment from the
 * arguments, starts a server refresh and redraws from the cache. The refresh callback parses the
 * server JSON into the same Assignment object, reloads the cache and redraws if the fragment is
 * visible. A "property_refresh_my_modules" event repeats the refresh.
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
import com.sellarel.cloud.measure.fetalheart.FetalHeartModule;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 胎心
 */
public class FetalHeartAssignmentFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

	private View rootView;
	private TextView tvMeasureNum, tvLastMeasureTime, tvResult, tvBuyDevice, tvSocial;
	private ImageView ivResultType;
	private ImageView ivComplete;
	private Button btnCloudMeasure;
	private LinearLayout llWithData, llWithoutData;

	/**
	 * Set from the fragment arguments on each onStart; the refresh callback updates this object in
	 * place.
	 */
	private Assignment assignment;
	/**
	 * First cached record, or null when the cache is empty; it decides which layout refreshView
	 * shows.
	 */
	private FetalHeart latestFetalHeart;
	private FetalHeartModule module;

	private ProgressMonitor progressMonitor;
	/**
	 * Holds the proxy handed to MeasureActivity on the last cloud measurement click.
	 */
	private MeasureProxy<?> measureProxy;

	@Override
	public void onStart() {
		super.onStart();
		// Without the assignment argument the host activity is finished and nothing is loaded.
		if (getArguments() == null || !getArguments().containsKey("key_assignment")) {
			getActivity().finish();
			return;
		}
		// Replaced from the arguments on every start, so the value read from saved state in
		// onActivityCreated is overwritten here.
		assignment = (Assignment) getArguments().getSerializable("key_assignment");

		module = (FetalHeartModule) MeasureFactory.getModuleByKey(DeviceType2.FH.getKey());
		// The server refresh runs asynchronously; the cached data is drawn immediately by the next
		// two calls.
		updateAssignment();
		loadLatestFetalHeart();
		refreshView();
	}

	private void loadLatestFetalHeart() {
		// 读取本地离线存储的数据列表
		@SuppressWarnings("unchecked")
		List<FetalHeart> cacheList = module.getCacheController().getCache().read(new DataQuery<RangeValue>());
		// A null or empty list clears the record so the no-data layout is shown.
		if (cacheList != null && cacheList.size() > 0) {
			latestFetalHeart = cacheList.get(0);
			// The chosen record is flagged with setForceParse(true) before refreshView reads its
			// rates and abnormal value.
			latestFetalHeart.setForceParse(true);
		} else {
			latestFetalHeart = null;
		}
	}

	public void refreshView() {
		if (assignment == null)
			return;
		// Progress bar max is the task total and its value the current progress; the completion
		// mark follows the monitor's state.
		progressMonitor.setMax(assignment.getProgressTotal());
		progressMonitor.setProgress(assignment.getProgress());
		ivComplete.setVisibility(progressMonitor.isComplete() ? View.VISIBLE : View.INVISIBLE);
		tvMeasureNum.setText(String.valueOf(assignment.getProgressTotal()));
		if (latestFetalHeart == null) {
			llWithData.setVisibility(View.GONE);
			llWithoutData.setVisibility(View.VISIBLE);
		} else {
			llWithData.setVisibility(View.VISIBLE);
			llWithoutData.setVisibility(View.GONE);
			// Measure time is in seconds; the 1000L factor yields milliseconds in long arithmetic.
			tvLastMeasureTime.setText("" + DateUtils.DATE_TIME_FORMAT.format(latestFetalHeart.getMeasureTime() * 1000L));
			// Shown as a rate range, e.g. minimum 120 and maximum 160 give "120-160".
			String result = latestFetalHeart.getRateMin() + "-" + latestFetalHeart.getRateMax();
			tvResult.setText(result);

			Log.i("Main", "" + latestFetalHeart.getAbnormal());
			ivResultType.setBackgroundResource(module.getRecordStateResourceId(latestFetalHeart));
		}
		// A null social tip becomes an empty string.
		tvSocial.setText(assignment.getSnstip() == null ? "" : assignment.getSnstip());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent view.
		rootView = inflater.inflate(R.layout.fragment_pregnancy_fetal_heart, null);

		onVisible();

		tvMeasureNum = (TextView) this.rootView.findViewById(R.id.tv_measure_num);
		tvLastMeasureTime = (TextView) this.rootView.findViewById(R.id.tv_last_measure_time);
		tvResult = (TextView) this.rootView.findViewById(R.id.tv_result);
		tvBuyDevice = (TextView) this.rootView.findViewById(R.id.tv_buy_fetal_heart_device);
		tvSocial = (TextView) this.rootView.findViewById(R.id.tv_fetal_heart_social);
		ivResultType = (ImageView) this.rootView.findViewById(R.id.iv_result_type);
		btnCloudMeasure = (Button) this.rootView.findViewById(R.id.btn_cloud_measure);
		ivComplete = (ImageView) this.rootView.findViewById(R.id.iv_complete);
		progressMonitor = (ProgressMonitor) this.rootView.findViewById(R.id.progressMonitor1);
		llWithData = (LinearLayout) this.rootView.findViewById(R.id.ll_with_data);
		llWithoutData = (LinearLayout) this.rootView.findViewById(R.id.ll_without_data);
		// Paired with the removal in onDestroy.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first creation this runs before onStart, so the null check returns early until the
		// assignment is set.
		refreshView();
		// 云测量功能
		btnCloudMeasure.setOnClickListener(this);
		rootView.findViewById(R.id.actionbar_right).setOnClickListener(this);
		// 进入数据中心的入口
		llWithData.setOnClickListener(this);
		tvBuyDevice.setOnClickListener(this);
		// The saved assignment is read after the first draw and only when state exists.
		if (savedInstanceState != null) {
			assignment = (Assignment) savedInstanceState.getSerializable("fetal_heart_task");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			getActivity().finish();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			TaskIntroductionActivity.start(getActivity(), "file:///android_asset/attention_fh.html", 2);
			break;
		case R.id.btn_cloud_measure:
			// Unlike manual input elsewhere, no measure type extra is set before the measurement
			// starts.
			measureProxy = module.getMeasureFragmentProxy();
			MeasureActivity.start(getActivity(), measureProxy);
			break;
		// Reachable only while the with-data row is visible, i.e. when a cached record exists.
		case R.id.ll_with_data:
			// 进入数据中心
			MeasureDataActivity.start(getActivity(), 268435457, latestFetalHeart.getMeasureUID(), module);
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
		// No account or no assignment means the refresh is skipped with only an error logged.
		if (currentAccount == null) {
			Log.e(this.getClass().getSimpleName(), "通常是账号被注销的情况，请检查");
			return;
		}
		if (assignment == null) {
			Log.e(this.getClass().getSimpleName(), "检查页面数据是否被销毁");
			return;
		}

		// Fetches the assignment by task id; the two remaining arguments are null.
		AccountUpdateTask task = new AccountUpdateTask(currentAccount, assignment.getTaskId(), null, null);
		task.setListener(new TaskListener() {

			@Override
			public void onPostExecute(int code, TaskResult result) {
				super.onPostExecute(code, result);
				JsonResponse response = (JsonResponse) result;
				// 如果从服务器端获取信息为空，则不需要进行任务更新
				if (response.getJson() == null)
					return;
				// Updates the existing assignment object in place, then reloads the cache so the
				// redraw uses current data.
				Assignment.parse(assignment, response.getJson());
				loadLatestFetalHeart();
				// A hidden fragment is redrawn on its next onStart instead.
				if (isVisible())
					refreshView();
			}
		});
		task.execute();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Null events or names are ignored.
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
	public void onSaveInstanceState(Bundle outState) {
		// Stored before the superclass call under the key onActivityCreated reads.
		outState.putSerializable("fetal_heart_task", assignment);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onVisible() {
	}
}

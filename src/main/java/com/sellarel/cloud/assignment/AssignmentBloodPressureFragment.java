/*
 * Shows a blood-pressure task: its progress, its social tip and the latest blood-pressure record
 * from the module's local cache. Its buttons open measuring, manual input, the task introduction
 * or the record detail. onCreateView only looks up the views, and onStart reads the task, fetches
 * the blood-pressure module, starts a server refresh of the task, loads the latest record and
 * fills the views. The refresh callback parses the reply into the same task object, reloads the
 * record and redraws if the fragment is visible. A property-change event with the modules-refresh
 * name starts the same refresh again.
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
import com.sellarel.cloud.measure.bloodpressure.BloodPressureModule;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

// 任务 血压
public class AssignmentBloodPressureFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

	private View rootView;
	private TextView measureNumText;
	private TextView lastMeasureTimeText;
	private TextView bloodPressureResultText;
	private TextView rateResultText;
	private TextView socialText;
	private TextView buyDeviceText;
	private ImageView resultTypeIcon;
    private ImageView completeIcon;
	private Button manualInputButton;
	private Button cloudMeasureButton;

	private BloodPressureModule bloodPressureModule;

	private LinearLayout withDataLayout;
	private LinearLayout withoutDataLayout;

    /**
     * Null when the cache has no record; this decides which of the two layouts is shown.
     */
    private BloodPressure latestRecord;

    private ProgressMonitor progressMonitor;

	/**
	 * Set from the arguments on first start or from saved state; later refreshes change it in
	 * place.
	 */
	private Assignment assignment = null;
    /**
     * Passed to the introduction activity as its id extra.
     */
    private int introductionId = 4;

    @Override
    public void onStart() {
        super.onStart();
        // Without a task in the arguments there is nothing to show, so the host activity is
        // closed.
        if (getArguments() == null || !getArguments().containsKey("key_assignment")) {
            getActivity().finish();
            return;
        }

        // 第一次启动只会进入这里
        if (this.assignment == null) {
            // A task already restored from saved state, or kept from an earlier start, is not
            // overwritten by the arguments.
            this.assignment = (Assignment)getArguments().getSerializable("key_assignment");
        }

        // 取用户模块资料
        this.bloodPressureModule = (BloodPressureModule) MeasureFactory.getModuleByKey(DeviceType2.BP.getKey());
        // The refresh is asynchronous, so the record and views are filled from current data first
        // and redrawn when the reply arrives.
        updateAssignment();
        loadLatestBloodPressure();
        refreshView();
    }

    /**
     * Reads with an empty DataQuery and takes the first element of the result as the latest
     * record; a null or empty result clears it.
     */
    private void loadLatestBloodPressure() {
        BloodPressureCache bloodPressureCache = bloodPressureModule.getCacheController().getCache();
        List<BloodPressure> result = bloodPressureCache.read(new DataQuery<RangeValue>());
        if (result != null && result.size() > 0) {
            this.latestRecord = result.get(0);
        } else {
            this.latestRecord = null;
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Views are looked up only here, and refreshView, called later from onStart, depends on
		// them being set.
		this.rootView = inflater.inflate(R.layout.fragment_pregnancy_bloodpresure, null);
		onVisible();

		this.measureNumText = (TextView) this.rootView.findViewById(R.id.tv_measure_num);
		this.lastMeasureTimeText = (TextView) this.rootView.findViewById(R.id.tv_last_measure_time);
		this.bloodPressureResultText = (TextView) this.rootView.findViewById(R.id.tv_bloodpresure_result);
		this.rateResultText = (TextView) this.rootView.findViewById(R.id.tv_rate_result);
		this.socialText = (TextView) this.rootView.findViewById(R.id.tv_blood_pressure_social);
		this.buyDeviceText = (TextView) this.rootView.findViewById(R.id.tv_buy_blood_pressure_device);

		this.resultTypeIcon = (ImageView) this.rootView.findViewById(R.id.iv_resulttype);

		this.manualInputButton = (Button) this.rootView.findViewById(R.id.btn_manual_input);
		this.cloudMeasureButton = (Button) this.rootView.findViewById(R.id.btn_cloud_measure);

        this.completeIcon = (ImageView) this.rootView.findViewById(R.id.iv_complete);
        this.progressMonitor = (ProgressMonitor) this.rootView.findViewById(R.id.progressMonitor1);

		this.withDataLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_with_data);
		this.withoutDataLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_without_data);
		// Registered here and removed in onDestroy, so property events arrive for as long as the
		// fragment exists, even while it is hidden.
		PropertyCenter.getInstance().addPropertyChangeListener(this);

		return rootView;
	}

	/**
	 * Returns early without a task. Progress maximum and value come from the task, and the
	 * complete icon follows the monitor's own isComplete check. The measure count shows the task's
	 * progress total, not its current progress.
	 */
	private void refreshView() {
        if (this.assignment == null)
            return;

        this.progressMonitor.setMax(assignment.getProgressTotal());
        this.progressMonitor.setProgress(assignment.getProgress());
        this.completeIcon.setVisibility(this.progressMonitor.isComplete() ? View.VISIBLE : View.INVISIBLE);

        this.measureNumText.setText(String.valueOf(assignment.getProgressTotal()));
        if (this.latestRecord == null) {
            this.withDataLayout.setVisibility(View.GONE);
            this.withoutDataLayout.setVisibility(View.VISIBLE);
        } else {
            this.withDataLayout.setVisibility(View.VISIBLE);
            this.withoutDataLayout.setVisibility(View.GONE);

            // The stored time is multiplied by 1000 before formatting, so it is treated as
            // seconds; for example, 1500000000 becomes 1500000000000 milliseconds.
            this.lastMeasureTimeText.setText("" + DateUtils.dateFormat.format(this.latestRecord.getMeasureTime().longValue() * 1000L));
            // High and low are truncated to whole numbers; for example, 128.6 and 82.0 give
            // "128/82".
            final String bpOutcome = this.latestRecord.getHigh().intValue() + "/" + this.latestRecord.getLow().intValue();
            this.bloodPressureResultText.setText(bpOutcome);
            this.rateResultText.setText("" + this.latestRecord.getRate());
            this.resultTypeIcon.setBackgroundResource(this.bloodPressureModule.getRecordStateResourceId(this.latestRecord));
        }

        this.socialText.setText(assignment.getSnstip() == null ? "" : assignment.getSnstip());

		// Listeners are set again on every redraw, and each call replaces the previous listener.
		this.buyDeviceText.setOnClickListener(this);
		this.manualInputButton.setOnClickListener(this);
		this.cloudMeasureButton.setOnClickListener(this);
		this.rootView.findViewById(R.id.actionbar_right).setOnClickListener(this);
        this.withDataLayout.setOnClickListener(this);

        // The social tip reacts to clicks only when the framework's verbose flag is on.
        if (FrameworkFlags.verboseMode) {
            this.socialText.setOnClickListener(this);
        }
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.actionbar_left:
			getActivity().finish();
			break;
		case R.id.actionbar_right:

            TaskIntroductionActivity.start(this.getActivity(), "file:///android_asset/attention_bp.html", introductionId);
			break;

		// The measure and manual-input buttons open the same measure activity through the module's
		// fragment proxy; only the key_measuretype extra, "measure" or "input", tells them apart.
		case R.id.btn_cloud_measure:
            this.bloodPressureModule.getMeasureFragmentProxy().putExtra("key_measuretype", "measure");

            MeasureActivity.start(getActivity(), this.bloodPressureModule.getMeasureFragmentProxy());
			break;

		case R.id.btn_manual_input:
            this.bloodPressureModule.getMeasureFragmentProxy().putExtra("key_measuretype", "input");

            MeasureActivity.start(this.getActivity(), this.bloodPressureModule.getMeasureFragmentProxy());
            break;

        // This layout is visible only when latestRecord is set, so its UID is available when it is
        // clicked.
        case R.id.ll_with_data:

            MeasureDataActivity.start(getActivity(),
                    268435457,
                    latestRecord.getMeasureUID(),
                    bloodPressureModule);
			break;
        case R.id.tv_blood_pressure_social:
            // Shows three unit conversions of fixed pixel sizes as toasts; this is reachable only
            // in verbose mode.
            ToastUtil.show(getActivity(), "" + DensityUtil.pxToSp(getActivity(), 42.0F));
            ToastUtil.show(getActivity(), "" + DensityUtil.pxToSp(getActivity(), 46.0F));
            ToastUtil.show(getActivity(), "" + DensityUtil.pxToDp(getActivity(), 150.0F));
            break;
		}
	}

    /**
     * Does nothing without a current account or a task. Otherwise it asks the server for the task
     * by its id, and the listener's onPostExecute applies the reply.
     */
    private void updateAssignment() {
        final Account account = AccountProxy.getInstance().getCurrentAccount();
        if (account == null) {
            Log.e(getClass().getSimpleName(), "通常是账号被注销的情况，请检查");
            return;
        }

        if (this.assignment == null) {
            Log.e(getClass().getSimpleName(), "检查页面数据是否被销毁");
            return;
        }

        AccountUpdateTask task = new AccountUpdateTask(account, assignment.getTaskId(), null, null);
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskKey, TaskResult result) {
                super.onPostExecute(taskKey, result);

                JsonResponse responseData = (JsonResponse) result;
                // A reply without data leaves the task and the screen as they were.
                if (responseData.getData() == null) {
                    return;
                }

                Assignment.parse(assignment, responseData.getData());

                loadLatestBloodPressure();
                // A hidden fragment is not redrawn here; onStart redraws it the next time it
                // starts.
                if (isVisible()) {
                    refreshView();
                }
            }
        });
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * Redraws once on first launch; refreshView returns early if no task is set yet.
     */
    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
        refreshView();
    }

    /**
     * Restores the task written in onSaveState, which onStart then keeps instead of reading the
     * arguments.
     */
    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);

        if (bundle != null) {
            this.assignment = (Assignment) bundle.getSerializable("blood_presure_task");
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saved under a key separate from the argument key, so restoring does not depend on the
        // arguments.
        outState.putSerializable("blood_presure_task", this.assignment);
        super.onSaveState(outState);
    }

    /**
     * Left empty, so the call in onCreateView has no effect here.
     */
    @Override
    protected void onVisible() {

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events without a name are ignored; only the modules-refresh property starts a new task
        // refresh.
        if (event == null || event.getPropertyName() == null) {
            return;
        }

        if (event.getPropertyName().equals("property_refresh_my_modules")) {
            updateAssignment();
        }
    }
}

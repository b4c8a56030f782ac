/*
 * Shows an RR analysis report for a stretch of an ECG record, filled in when the device replies.
 * startAnalysis opens the record on EcgMeasureController and sends queryDetail(59, offset), then
 * sends it again after six seconds. It must run before onCreateView, because the view shows a
 * five-minute window from recordStartTime plus that stored offset. onCreateView also reads a heart
 * rate from TemporaryData and registers for controller messages, and onViewCreated shows a
 * progress dialog. A message with what 514 dismisses the dialog and, when it carries RRParams,
 * writes eight values into the result views in a fixed order.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.RRParams;
import com.sellarel.profile.R;

public class RrAnalysisFragment extends MeasureBaseFragment implements View.OnClickListener {

    ProgressDialog loadingDialog;
    private static final String logTag = null;
    private BaseActivity activity;
    /**
     * The same singleton that onCreateView and onDestroyView register with and remove from.
     */
    private EcgMeasureController controller = EcgMeasureController.getInstance();
    private TextView rrTimeView;
    /**
     * Index-aligned with resultId in onCreateView and with results in handleDeviceMessage.
     */
    private TextView[] resultViews = new TextView[8];
    /**
     * Milliseconds from record start. The delayed retry reads this field when it runs, so a later
     * startAnalysis call changes what the retry sends.
     */
    private long timeOffset = 0;
    private int heartRate = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    /**
     * @param timeOffset  相对记录起始时间，毫秒
     */
    public void startAnalysis(int recordIndex, long timeOffset) {
        this.timeOffset = timeOffset;
        controller.requestOpenRecord(recordIndex);
        // The offset is narrowed to int for the query; values up to 2 147 483 647 ms, about 596
        // hours, keep their value.
        controller.queryDetail(59, (int) timeOffset);
        //延时6秒钟再次调用
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.queryDetail(59, (int) RrAnalysisFragment.this.timeOffset);
            }
        }, 6 * 1000);
    }


    /**
     * 设置Actionbar
     */
    protected void setupActionBar() {

        ActionBar actionBar = activity.getSupportActionBar();
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView titleView = (TextView) rootView.findViewById(R.id.actionbar_title);
        ImageButton leftView = (ImageButton) rootView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ImageButton rightView = (ImageButton) rootView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        titleView.setText("RR分析报告");
        leftView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        rightView.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
        // The share button is hidden. onClick acts only on the left button, so a click on this
        // button would do nothing.
        rightView.setVisibility(View.GONE);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        actionBar.setCustomView(rootView, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        final View v = actionBar.getCustomView();
        if (v != null && v.getParent() != null) {
            ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // heartRate stays 0 when the key is absent; a stored value must be an Integer for the cast
        // to succeed.
        if (TemporaryData.containsKey("heart_rate")) {
            heartRate = (Integer) TemporaryData.get("heart_rate");
        }
        View rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_rr_detect, container, false);
        setupActionBar();
        int[] resultId = {com.sellarel.mcloud.rafy.R.id.rr_param1, com.sellarel.mcloud.rafy.R.id.rr_param2,
                com.sellarel.mcloud.rafy.R.id.rr_param3, com.sellarel.mcloud.rafy.R.id.rr_param4,
                com.sellarel.mcloud.rafy.R.id.rr_param5, com.sellarel.mcloud.rafy.R.id.rr_param6,
                com.sellarel.mcloud.rafy.R.id.rr_param7, com.sellarel.mcloud.rafy.R.id.rr_param8};
        TextView textView = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_heart_rate);
        textView.setText("" + heartRate);
        for (int i = 0; i < resultId.length; i++) {
            resultViews[i] = (TextView) rootView.findViewById(resultId[i]);
        }
        rrTimeView = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.rr_time);

        // For example, an offset of 60 000 ms shows a window from one minute to six minutes after
        // record start, since 300 × 1000 ms is five minutes.
        long start = EcgRecordCache.recordStartTime + timeOffset;
        String startTime = TimeUtil.formatDateTime(start);
        String endTime = TimeUtil.formatDateTime(start + 300 * 1000);
        rrTimeView.setText(" " + startTime + " -- " + endTime);

        // Paired with removeListener in onDestroyView, so messages stop once the view is gone.
        EcgMeasureController.getInstance().addListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setMessage("正在生成分析报告，请稍候……");
        // The dialog stays up until a 514 message arrives or the view is destroyed.
        loadingDialog.show();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener first stops further messages from reaching views that are being
        // torn down.
        EcgMeasureController.getInstance().removeListener(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
            goBack();
        }
    }

    public void goBack() {
        // Any host that is not a MeasureActivity is cast to MeasureDataActivity.
        if (activity instanceof MeasureActivity) {
            ((MeasureActivity) activity).goBack();
        } else {
            ((MeasureDataActivity) activity).handleBack();
        }
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        // Skips messages that arrive while the fragment is detached or its activity is finishing,
        // when the views and dialog can no longer be updated.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (msg.what == 514) {
            if (loadingDialog != null) {
                // The dialog is dismissed on every 514 message, even when it carries no RRParams.
                loadingDialog.dismiss();
            }
            if (msg.obj instanceof RRParams) {
                RRParams params = (RRParams) msg.obj;
                float[] results = new float[8];
                results[0] = params.QRSTimes;
                results[1] = params.ventricularRate;
                results[2] = params.RRIntervalAvg;
                results[3] = params.RRIntervalMax;
                results[4] = params.RRIntervalMin;
                results[5] = params.maxMinIndex;
                results[6] = params.standDev;
                results[7] = params.variationCoeff;
                // Values are shown through float concatenation, so 72 appears as "72.0".
                for (int i = 0; i < results.length; i++) {
                    if (resultViews[i] != null) {
                        resultViews[i].setText("" + results[i]);
                    } else {
                        Log.e(logTag, "mtvResults [" + i + "]= " + resultViews[i]);
                    }
                }
            }
        }
    }

    @Override
    public void handleBack() {

        this.goBack();
    }
}

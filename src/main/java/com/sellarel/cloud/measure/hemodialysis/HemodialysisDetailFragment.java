/*
 * Shows one hemodialysis record, looked up by the inherited measureUid, and lets the user delete
 * it. onAttach loads the record through a HemodialysisController. If isValidData rejects it,
 * onAttach calls handleBack; otherwise it stores the record in TemporaryData. onViewCreated
 * repeats the validity check before showRecord fills the bound text views, so a rejected record
 * never reaches the binding. The custom action bar's left button finishes the activity, and its
 * right button opens a confirmation dialog whose delete button asks the same controller to remove
 * the record.
 */
package com.sellarel.cloud.measure.hemodialysis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.hemodialysis.controller.HemodialysisController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.kidney.databinding.HemodialysisResultDetailBinding;
import com.sellarel.profile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HemodialysisDetailFragment extends BaseMeasureFragment implements View.OnClickListener {

    HemodialysisResultDetailBinding binding;

    private HemodialysisController manager;
    private Hemodialysis record;
    private HemodialysisModule module;

    /**
     * Output pattern for the measure time: the date and the time separated by four spaces. Both
     * formats are used only from showRecord, since SimpleDateFormat is not thread-safe.
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat(
            "yyyy-MM-dd    HH:mm:ss");
    /**
     * measureTimeHelp is read as a 14-digit yyyyMMddHHmmss string, and anything that fails to
     * parse is shown as "--".
     */
    SimpleDateFormat parseFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss");

    public static HemodialysisDetailFragment newInstance() {
        return new HemodialysisDetailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        module = (HemodialysisModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.HD);
        manager = new HemodialysisController();
        // measureUid is read here at attach time, so it has to hold the wanted uid by then.
        record = manager.findByMeasureUid(measureUid);
        // When the record is rejected the method returns before saving, so TemporaryData keeps
        // whatever SINGLE_HD held before.
        if (!isValidData(record)) {
            measureActivity.handleBack();
            return;
        }
        TemporaryData.save(TemporaryData.SINGLE_HD, record);

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Rebuilds the custom action bar each time the fragment becomes visible: a back button, a
        // delete button and a fixed title, all laid out to fill the bar.
        ActionBar actionBar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionBarView = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        ImageButton actionbarLeft = actionBarView
                .findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionbarLeft
                .setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        actionbarLeft.setOnClickListener(this);

        ImageButton actionbarRight = actionBarView
                .findViewById(com.sellarel.mchat.R.id.actionbar_right);
        actionbarRight
                .setImageResource(com.sellarel.subscribe.R.drawable.service_delete);
        actionbarRight.setOnClickListener(this);

        TextView actionTitle = actionBarView
                .findViewById(R.id.actionbar_title);
        actionTitle.setText("血透记录");
        actionBar.setCustomView(actionBarView, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clearing the parent Toolbar's content insets lets the custom layout span the full width
        // instead of starting after the default inset.
        if (actionBar.getCustomView() != null) {
            if (actionBar.getCustomView().getParent() != null) {
                Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
                parent.setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater,
                com.sellarel.mcloud.rafy.R.layout.fragment_hemodialysis_result_details, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onAttach may already have requested back navigation for an invalid record; returning
        // here keeps showRecord from dereferencing it.
        if (!isValidData(record)) {
            return;
        }
        showRecord();

    }

    /**
     * Each row falls back to "--" when its getter returns null, so a partly filled record still
     * renders every row.
     */
    private void showRecord() {
        Date date = null;
        try {
            date = parseFormat.parse(record.getMeasureTimeHelp());
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        binding.tvMeasureTime.setText(date != null ? displayFormat.format(date)
                : "--");
        binding.tvDuration.setText(record.getValue_duration() != null ? String.valueOf(record.getValue_duration()) : "--");
        binding.tvBloodFlowVolume.setText(record.getValue1() != null ? String.valueOf(record.getValue1()) : "--");
        // Blood pressure is written as value_bp2/value_bp1, with each side replaced by "--" on its
        // own; for example, bp2 = 80 and a null bp1 give "80/--".
        String ssy = record.getValue_bp1() != null ? String.valueOf(record.getValue_bp1()) : "";
        String szy = record.getValue_bp2() != null ? String.valueOf(record.getValue_bp2()) : "";
        if (TextUtils.isEmpty(ssy))
            ssy = "--";
        if (TextUtils.isEmpty(szy))
            szy = "--";
        binding.tvBloodPressure.setText(szy + "/" + ssy);
        binding.tvVenousPressure.setText(record.getValue3() != null ? String.valueOf(record.getValue3()) : "--");
        binding.tvWeight.setText(record.getValue_weight() != null ? String.valueOf(record.getValue_weight()) : "--");
        binding.tvDehydration.setText(record.getValue2() != null ? String.valueOf(record.getValue2()) : "--");
        // The readme uses an emptiness check rather than a null check, so an empty string also
        // shows "--".
        binding.tvReadme.setText(!TextUtils.isEmpty(record.getReadme()) ? String.valueOf(record.getReadme()) : "--");
    }


    @Override
    public void onClick(View v) {
        // Only the two action bar buttons register this listener; any other id falls through and
        // is ignored.
        switch (v.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                measureActivity.finish();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // No dialog is built while the host activity reports it is not active.
        if (!measureActivity.isActive)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title));
        builder.setMessage(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_content));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(com.sellarel.mcloud.rafy.R.string.action_delete),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord();
                    }
                });
        // Cancel has an empty handler, so the dialog just closes and the record is kept;
        // setCancelable(true) also allows dismissing it with back.
        builder.setNegativeButton(getString(com.sellarel.mchat.R.string.action_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    private void deleteRecord() {
        // The controller is given the current account right before the delete, so the request uses
        // whoever is signed in at confirmation time.
        manager.setAccount(AccountProxy.getInstance().getCurrentAccount());
        manager.deleteRecord(record, new OnCompleteListener() {
            @Override
            public void onComplete(int result, Object target) {
                // 11403: record deleted successfully
                if (result == 11403) {
                    // On success a toast is shown and the activity finishes; any other result code
                    // leaves the screen open with no message.
                    ToastUtil.show(getContext(), "测量数据删除成功！");
                    measureActivity.finish();
                }
            }
        });

    }
}

/*
 * Lets the user type a urine production value and pick a date and time, then either saves the
 * record directly or passes the value to the result page. dateParts and timeParts are filled with
 * the current moment when the view is created and updated by the DateTimePickers dialogs; both
 * save paths build the measure time from them. The save view goes through saveOrSubmit: when the
 * measure proxy marks the entry as a supplement or as opening the result detail, saveRecord builds
 * and stores the record through UrinaryProductionUploadController. Otherwise submitValue hands the
 * text and time to the activity's result page in a Bundle. A text watcher keeps the typed value
 * between 0 and 99999 while the user types.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionUploadController;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.profile.R;

import java.util.Calendar;

public class UrinaryProductionInputFragment extends MeasureBaseFragment implements View.OnClickListener {

    private TextView timeView, dateView;
    private EditText inputView;
    private TextView saveView;
    private int measureValue;

    /**
     * dateParts holds year, month and day in the order Calendar.set takes them; dateParts[1] goes
     * in as Calendar's month, so it is read as zero-based, with January being 0.
     */
    private int[] dateParts = new int[3];
    /**
     * Hour of day, minute and second, passed as the last three arguments of Calendar.set.
     */
    private int[] timeParts = new int[3];

    /**
     * Holds the last value parsed by the text watcher; neither save path reads it, since both read
     * the field's text again.
     */
    int value;
    private MeasureActivity measureActivity;
    private UrinaryProductionUploadController manager;
    private ContactPerson contactPerson;
    private UrinaryProduction urinaryRecord;
    private String valueText;
    private String resultText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureActivity or the cast throws. The contact person is read once
        // here, later passed to saveMeasure and parked for the detail page.
        measureActivity = (MeasureActivity) activity;
        manager = new UrinaryProductionUploadController();
        contactPerson = measureActivity.getContactPerson();
    }

    @Override
    protected void onVisible() {

        ActionBar actionbar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) view.findViewById(R.id.actionbar_title);
        textView.setText(com.sellarel.mcloud.rafy.R.string.record_up);
        ImageButton left = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        left.setOnClickListener(this);
        // This button gets a listener but is hidden below; saving goes through the save view
        // instead.
        ImageButton actionBarRight = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        actionBarRight.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        actionBarRight.setOnClickListener(this);
        actionBarRight.setVisibility(View.GONE);//隐藏

        actionbar.setCustomView(view, layout);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        if (actionbar.getCustomView() != null) {
            ViewParent mView = actionbar.getCustomView().getParent();
            if (mView != null) {
                ((Toolbar) mView).setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_up_input, container, false);
        bindViews(view);
        setupListeners();
        // Filling both views and arrays with the current date and time means saving without
        // opening a picker records the moment the page was built.
        DateTimePickers.fillCurrentDateTime(dateView, timeView, dateParts, timeParts);
        return view;
    }

    private void bindViews(View view) {

        inputView = (EditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_input_uv);
        dateView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_input_date);
        timeView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_input_time);
        saveView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_up_save);

    }

    private void setupListeners() {
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field below fires this watcher again with empty text, and the early
                // return keeps that from being parsed.
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                valueText = s.toString().trim();
                try {
                    // Trace: "-5" parses to -5 and the field becomes "0"; "100000" exceeds 99999,
                    // so the limit toast shows and the field is cleared; "1.5" throws, so the
                    // illegal-input toast shows and the text stays. The setText calls re-enter
                    // this method, where "0" is in range and "" returns early, so there is no
                    // loop.
                    value = Integer.valueOf(valueText);
                    if (value < 0) {
                        inputView.setText("0");
                    } else if (value > 99999) {
                        Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.up_not_pass_max_value, Toast.LENGTH_SHORT).show();
                        inputView.setText("");
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.ille_input, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void handleBack() {
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            measureActivity.finish();
        } else if (id == com.sellarel.mcloud.rafy.R.id.tv_input_date) {
            pickDate();
        } else if (id == com.sellarel.mcloud.rafy.R.id.tv_input_time) {
            pickTime();
        } else if (id == com.sellarel.mcloud.rafy.R.id.tv_up_save) {
            saveOrSubmit();
        }
    }

    /**
     * 是否是补录,如果是补录,就不需要启动测量,直接保存记录即可
     */
    private void saveOrSubmit() {
        // Both flags come from the measure proxy's extras and default to false. Either flag makes
        // the save view store the record directly through the "rightButton" dispatch; with
        // neither, the value only goes on to the result page.
        boolean showDetail = measureActivity.getMeasureProxy().getExtra("key_measure_entry_to_result_detail", false);
        boolean supplement = measureActivity.getMeasureProxy().getExtra("key_current_supplement", false);
        if (supplement || showDetail) {
            ActionDispatcher.dispatch("rightButton", new ActionDispatcher.ActionCallback() {
                @Override
                public void onAction() {
                    saveRecord();

                }
            });
        } else {
            submitValue();
        }
    }


    private void pickDate() {
        DateTimePickers.pickDateTime(getActivity(), dateView, timeView, dateParts, timeParts);
    }

    private void pickTime() {
        // Unlike pickDate, this passes null where the date view would go and asks for a time that
        // includes seconds.
        DateTimePickers.pickTimeWithSeconds(getActivity(), timeView, null, dateParts, timeParts);
    }

    /**
     * 提交数值,跳转到确认页面中
     */
    private void submitValue() {
        resultText = inputView.getText().toString().trim();
        // Only emptiness is checked here; the text goes to the result page as the unparsed
        // "result" string.
        if (TextUtils.isEmpty(resultText)) {
            Toast.makeText(getActivity(), com.sellarel.mcloud.rafy.R.string.up_value_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is hidden before the activity switches to the result page.
        hideSoftInput();
        Bundle bundle = new Bundle();
        bundle.putString("result", resultText);
        Calendar calendar = Calendar.getInstance();
        calendar.set(dateParts[0], dateParts[1], dateParts[2], timeParts[0], timeParts[1], timeParts[2]);
        // The time is sent as epoch milliseconds under "measureTime", the key the result page
        // reads with getLong.
        bundle.putLong("measureTime", calendar.getTimeInMillis());
        measureActivity.showResult(bundle);
    }


    private void saveRecord() {
        // 测量记录入口创建并记录
        if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
            ToastUtil.show(getActivity(), com.sellarel.mcloud.rafy.R.string.urinary_data_empty);
            return;
        }
        // Text that does not parse as an int shows a toast and nothing is saved.
        try {
            measureValue = Integer.valueOf(inputView.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtil.show(getActivity(), com.sellarel.mcloud.rafy.R.string.ille_input);
            return;
        }
        Calendar c = Calendar.getInstance();
        // Seconds come from timeParts[2]; milliseconds keep the value from the current clock.
        c.set(dateParts[0], dateParts[1], dateParts[2], timeParts[0], timeParts[1], timeParts[2]);
        // The parsed int is turned back into text, so typing "007" stores "7".
        urinaryRecord = manager.buildProduction(measureValue + "", c.getTimeInMillis());

        // Result codes: 11612 shows a toast and finishes; 11613 and 11614 show a toast and leave
        // the page open with the input intact; 11615 opens the saved record's detail when the
        // entry asks for it, otherwise it finishes; 11616 finishes, then shows a toast. Any other
        // code does nothing.
        manager.saveMeasure(contactPerson, urinaryRecord, new OnCompleteListener() {
            @Override
            public void onComplete(int i, Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The detail flag is read again when the callback runs rather than captured when
                // saving began.
                boolean showDetail = measureActivity.getMeasureProxy().getExtra("key_measure_entry_to_result_detail", false);
                switch (i) {
                    case 11612:
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                        measureActivity.finish();
                        break;
                    case 11613:
                    case 11614:
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
                        break;
                    case 11615:
                        if (showDetail) {
                            openResultDetail(urinaryRecord.getMeasureUID());
                        } else {
                            measureActivity.finish();
                        }
                        break;
                    case 11616:
                        measureActivity.finish();
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                        break;
                }

            }

        });
        // These run once saveMeasure returns, whichever code its callback reports.
        onMeasureStop();
        measureActivity.stopMeasure();
    }

    private void openResultDetail(String measureUID) {
        // The contact person is parked in TemporaryData under "key_cp" before the UP module opens
        // the single-record detail for measureUID; the input activity then finishes.
        TemporaryData.save("key_cp", contactPerson);
        DefaultModuleManager.getInstance().getModuleByType(DeviceType2.UP).toSingleDetail(getActivity(), measureUID, false);
        measureActivity.finish();
    }

    public void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports itself active.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }


    @Override
    public void handleDeviceMessage(Message msg) {

    }
}

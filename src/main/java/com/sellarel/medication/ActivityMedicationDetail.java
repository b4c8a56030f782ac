/*
 * Shows one saved medication and lets the user edit its frequency, per-dose plan, remaining amount
 * and optional end date. The same MedicationRequests.saveMedication call is used to save, stop or
 * delete it. preLoadData reads the account and the Medication from the intent. initViews binds the
 * layout and fills the views through showMedication, and postInitUI loads the saved plan into the
 * adapter. buildMedication changes the medication field in place before a save or stop is sent. A
 * response code of 0 sets RESULT_OK and closes the screen, and the caller receives this through
 * startActivityForResult.
 */
package com.sellarel.medication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.medication.adapter.MedicationPlanAdapter;
import com.sellarel.medication.api.MedicationRequests;
import com.sellarel.medication.bean.MedicationHandleResult;
import com.sellarel.medication.base.BaseMedicationActivity;
import com.sellarel.medication.base.BaseTextWatcher;
import com.sellarel.medication.databinding.ActivityMedicationDetailBinding;
import com.sellarel.medication.helper.MedicationAlarmHelper;
import com.sellarel.medication.helper.PickerDialogs;
import com.sellarel.medication.rx.MedicationSubscriber;
import com.sellarel.widget.CustomDialogProgressWithImage;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.WheelView;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 药品详情
 */

public class ActivityMedicationDetail extends BaseMedicationActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MedicationPlanAdapter.UnitChangeListener {

    private TextView medicineDetailText, medicineNameText;
    private TextView specificationText;
    private TextView companyText;
    private TextView startDateText, terminalDateText;
    private TextView planText, restText;
    private EditText restInput;
    private CheckBox terminalCheckBox;
    private RecyclerView planRecycler;
    private ImageView arrowImage;


    /**
     * The record being edited. It is read from the intent and then changed in place by
     * buildMedication and onUnitSelected, so it holds the screen's values once a save or stop
     * begins.
     */
    private Medication medication;

    /**
     * Parallel to frequencyLabels: the value at an index is a frequency code, and the label at the
     * same index is its display text. Both arrays are loaded from resources in preLoadData.
     */
    private int[] frequencyValues;
    private String[] frequencyLabels;
    /**
     * The frequency code sent with every save and delete. It starts from the record and changes
     * only when the frequency picker is confirmed.
     */
    private int frequency = 1;
    /**
     * A scratch list that is refilled with default plan items each time a frequency is confirmed,
     * then handed to the adapter.
     */
    private List<MedicationAddPlanItem> planItems = new ArrayList<>();
    /**
     * Created once in updatePlanView. Its current items are what checkPlanValid checks and what
     * buildMedication stores on the record.
     */
    private MedicationPlanAdapter planAdapter;
    private ActivityMedicationDetailBinding binding;
    private RelativeLayout terminalDateLayout;
    private RelativeLayout planLayout;

    /**
     * Both launchers put the account and record under the same keys that preLoadData reads. They
     * start the screen for a result, so the caller gets RESULT_OK after a successful save, stop or
     * delete.
     */
    public static void startFromFragment(BaseFragment fragment, Account account, Medication medication, int requestCode) {
        Intent starter = new Intent(fragment.getContext(), ActivityMedicationDetail.class);
        starter.putExtra("Account:current_account", (Serializable) account);
        starter.putExtra("medicine", medication);
        fragment.startActivityForResult(starter, requestCode);
    }

    public static void start(BaseActivity activity, Account account, Medication medication, int requestCode) {
        Intent starter = new Intent(activity, ActivityMedicationDetail.class);
        starter.putExtra("Account:current_account", (Serializable) account);
        starter.putExtra("medicine", medication);
        activity.startActivityForResult(starter, requestCode);
    }


    /**
     * Must run before initViews, because showMedication and getFrequencyText read the record and
     * the frequency arrays set here. The record extra is required, since its frequency is read at
     * once.
     */
    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        frequencyValues = getResources().getIntArray(R.array.ia_medication_add_frequency);
        frequencyLabels = getResources().getStringArray(R.array.sa_medication_add_frequency);
        Intent starter = getIntent();
        this.account = (Account) starter.getSerializableExtra("Account:current_account");
        this.medication = (Medication) starter.getSerializableExtra("medicine");
        this.frequency = medication.getFrequency();
    }

    @Override
    protected void initActionBar() {
        ImageButton ib_actionbar_left = (ImageButton) binding.getRoot().findViewById(R.id.actionbar_left);
        TextView actionbar_title = (TextView) binding.getRoot().findViewById(R.id.actionbar_title);
        TextView actionbar_right = (TextView) binding.getRoot().findViewById(R.id.actionbar_right);
        ib_actionbar_left.setImageResource(R.drawable.public_ic_back);
        ib_actionbar_left.setOnClickListener(this);
        actionbar_title.setText(R.string.medication_detail_actionbar_title);
        actionbar_right.setText(R.string.action_complete);
        actionbar_right.setOnClickListener(this);

    }

    /**
     * Binds the layout, caches the views and wires the listeners, then fills the views from the
     * record. The checkbox listener is registered before showMedication, so setting the box there
     * also runs onCheckedChanged.
     */
    @Override
    protected void initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medication_detail);
        medicineDetailText = (TextView) binding.getRoot().findViewById(R.id.tv_lmph_medicine_detail);
        medicineNameText = (TextView) binding.getRoot().findViewById(R.id.tv_lmph_medicine_name);
        specificationText = (TextView) binding.getRoot().findViewById(R.id.tv_medicine_specification);
        companyText = (TextView) binding.getRoot().findViewById(R.id.tv_medicine_company);
        startDateText = (TextView) binding.getRoot().findViewById(R.id.tv_lmph_medicine_start_date);
        restInput = (EditText) binding.getRoot().findViewById(R.id.et_fam_rest);
        terminalDateText = (TextView) binding.getRoot().findViewById(R.id.tv_fam_medicine_terminal_date);
        terminalCheckBox = (CheckBox) binding.getRoot().findViewById(R.id.cb_fam_medicine_terminal);
        planRecycler = (RecyclerView) binding.getRoot().findViewById(R.id.rv_medicine_plan);

        terminalDateLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_fam_medicine_terminal_date);
        arrowImage = (ImageView) binding.getRoot().findViewById(R.id.iv_lmph_arrow);

        planText = (TextView) binding.getRoot().findViewById(R.id.tv_medicine_plan);

        restText = (TextView) binding.getRoot().findViewById(R.id.tv_medicine_rest);
        restText.setText(R.string.medication_left_medicine);

        planLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_medication_plan);

        planRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        planRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        planRecycler.setHasFixedSize(true);
        planRecycler.setNestedScrollingEnabled(true);


        terminalCheckBox.setOnCheckedChangeListener(this);
        medicineDetailText.setOnClickListener(this);
        binding.btnDelete.setOnClickListener(this);
        binding.btnStop.setOnClickListener(this);
        terminalDateText.setOnClickListener(this);
        planLayout.setOnClickListener(this);
        restInput.addTextChangedListener(new BaseTextWatcher());

        showMedication(medication);
    }

    /**
     * The plan is loaded here, after the views exist, because updatePlanView needs planRecycler,
     * medicineDetailText and arrowImage.
     */
    @Override
    protected void postInitUI() {
        super.postInitUI();
        updatePlanView();
    }

    /**
     * Dispatches by view id. Delete asks for confirmation before deleteMedication runs, while stop
     * does its own start-date check and confirmation in stopMedication.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.tv_lmph_medicine_detail) {//药品说明
            ActivityWebView.start(this, medication.getUrl());
        } else if (v.getId() == binding.btnDelete.getId()) {
            new AlertDialog.Builder(ActivityMedicationDetail.this)
                    .setTitle(R.string.stop_medication_hint)
                    .setMessage(R.string.delete_medication_msg)
                    .setPositiveButton(R.string.stop_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMedication();
                        }
                    })
                    .setNegativeButton(R.string.stop_no, null)
                    .show();
        } else if (v.getId() == binding.btnStop.getId()) {
            stopMedication();
        } else if (v.getId() == R.id.tv_fam_medicine_terminal_date) {
            // The end-date picker's lower bound is the start date, so the end date cannot be set
            // earlier than the start. The value -1 is passed to PickerDialogs as the upper bound.
            long maxDate = -1;
            long minDate = DateUtils.parse(medication.getStartTime(), "yyyy-MM-dd").getTime();
            showDatePicker(terminalDateText, minDate, maxDate);
        } else if (v.getId() == R.id.rl_medication_plan) {
            showUnitPicker();
        } else if (v.getId() == R.id.actionbar_right) {
            saveMedication();
        }
    }

    /**
     * Checking the box shows the end-date row and prefills it with the start date, which the date
     * picker then parses as its first value. Unchecking only hides the row, and buildMedication
     * then saves "0000-00-00" instead of the shown text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_fam_medicine_terminal) {
            if (isChecked) {
                terminalDateLayout.setVisibility(View.VISIBLE);
                terminalDateText.setText(medication.getStartTime());
            } else {
                terminalDateLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示药品信息
     *
     * @param medication 药品信息。
     */
    private void showMedication(Medication medication) {
        medicineNameText.setText(medication.getMedicineName());
        String specification = medication.getSpecification();
        // A blank specification, or the literal text "null" in any case, is shown as an empty
        // value after the label.
        if (StringUtil.isBlank(specification) || "null".equalsIgnoreCase(specification)) {
            specification = "";
        }
        specificationText.setText(String.format(Locale.CHINA, getString(R.string.specification_with_colon_value), specification));
        companyText.setText(medication.getCompany());
        startDateText.setText(String.format(Locale.CHINA, getString(R.string.medication_plan_start_date_text), medication.getStartTime()));
        // formatFloat renders the stored remaining amount as editable text, and buildMedication
        // parses it back when saving.
        restInput.setText(MedicationAlarmHelper.formatFloat(medication.getRestNum()));
        planText.setText(getFrequencyText());
        // "0000-00-00" marks a record with no end date. It is the same value buildMedication
        // writes when the box is unchecked.
        if ("0000-00-00".equalsIgnoreCase(medication.getStopTime())) {
            terminalCheckBox.setChecked(false);
            terminalDateLayout.setVisibility(View.GONE);
        } else {
            // If setChecked changes the state here, onCheckedChanged has already written the start
            // date into terminalDateText. That is why the stop date must be set after it.
            terminalCheckBox.setChecked(true);
            terminalDateLayout.setVisibility(View.VISIBLE);
            terminalDateText.setText(medication.getStopTime());
        }

    }

    /**
     * 删除药品
     */
    private void deleteMedication() {
        // Deletion reuses the save request with the last argument "Y" instead of "N". Only the id,
        // frequency, remaining amount and drug id are sent; the other fields are null.
        int medicationId = medication.getMedicineID();
        String accessToken = account.getAccessToken();

        CustomDialogProgressWithImage dialog = new CustomDialogProgressWithImage(ActivityMedicationDetail.this, getString(R.string.medication_deleting_text), getResources().getDrawable(R.drawable.set_ic_load));
        MedicationRequests.saveMedication(
                accessToken,
                String.valueOf(medicationId),
                null,
                frequency,
                null,
                null,
                null,
                null,
                medication.getRestNum(),
                medication.getDrugId(),
                null,
                null,
                "Y"
        ).compose(SchedulerTransformer.schedulerTransformer()).subscribe(new MedicationSubscriber(ActivityMedicationDetail.this, dialog) {
            @Override
            public void onNext(Object o) {
                MedicationHandleResult result = (MedicationHandleResult) o;
                handleResult(result);
            }

            public void handleResult(MedicationHandleResult result) {
                // Only code 0 closes the screen with RESULT_OK. Any other code leaves the screen
                // open as it is.
                if (result.getCode() == 0) {
                    ActivityMedicationDetail.this.setResult(RESULT_OK);
                    ActivityMedicationDetail.this.finish();
                }
            }
        });
    }

    /**
     * 停药
     */
    private void stopMedication() {
        // Stopping is refused with a toast while the start date is still in the future.
        if (isNotStarted()) {
            ToastUtil.show(ActivityMedicationDetail.this, "该药物尚未开始服药，无法停药");
            return;
        }
        new AlertDialog.Builder(ActivityMedicationDetail.this)
                .setTitle(R.string.stop_medication_hint)
                .setMessage(R.string.stop_medication_msg)
                .setPositiveButton(R.string.stop_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stop date is today's date in DATE_PATTERN. It is passed in
                        // separately, and the request sends it in place of the stop time that
                        // buildMedication takes from the checkbox.
                        String stopTime = DateUtils.formatNow(DateUtils.DATE_PATTERN);
                        updateMedication(stopTime);
                    }
                })
                .setNegativeButton(R.string.stop_no, null)
                .show();
    }

    /**
     * 是否尚未开始服药
     */
    private boolean isNotStarted() {
        // The start is parsed with a date-only pattern, giving the beginning of that day. So on
        // the start day itself this returns false, because that moment is not later than the
        // current time.
        long startTime = DateUtils.parse(medication.getStartTime(), "yyyy-MM-dd").getTime();
        return startTime > System.currentTimeMillis();
    }

    /**
     * 更新药品信息
     *
     * @param stopTime 停药时间
     */
    private void updateMedication(String stopTime) {
        // Checks the plan and the remaining amount before anything is sent. If either check fails,
        // a toast is shown and the method returns without a request.
        if (!checkPlanValid()) {
            return;
        }
        Medication updatedMedication = buildMedication(medication);
        if (updatedMedication == null) {
            return;
        }
        String accessToken = account.getAccessToken();

        CustomDialogProgressWithImage dialog = new CustomDialogProgressWithImage(ActivityMedicationDetail.this, getString(R.string.medication_updating_text), getResources().getDrawable(R.drawable.set_ic_load));
        // Sends the edited record with the stopTime argument and the account's push and clock
        // values, using flag "N".
        MedicationRequests.saveMedication(
                accessToken,
                String.valueOf(updatedMedication.getMedicineID()),
                updatedMedication.getMedicineName(),
                updatedMedication.getFrequency(),
                updatedMedication.getStrSetting(),
                updatedMedication.getUnit(),
                account.getMedicationPush(),
                account.getMedicationClock(),
                updatedMedication.getRestNum(),
                updatedMedication.getDrugId(),
                updatedMedication.getStartTime(),
                stopTime,
                "N"
        ).compose(SchedulerTransformer.schedulerTransformer()).subscribe(new MedicationSubscriber(ActivityMedicationDetail.this, dialog) {
            @Override
            public void onNext(Object o) {
                MedicationHandleResult result = (MedicationHandleResult) o;
                handleResult(result);
            }

            public void handleResult(MedicationHandleResult result) {
                if (result.getCode() == 0) {
                    ActivityMedicationDetail.this.setResult(RESULT_OK);
                    ActivityMedicationDetail.this.finish();
                }
            }
        });
    }

    /**
     * 检查计划是否有效。
     */
    private boolean checkPlanValid() {
        // Reads the adapter's items, not the planItems field, so it checks what the adapter
        // currently holds. Example: items with amounts 1 and 0 fail at the second item and show
        // the zero-dose toast.
        List<MedicationAddPlanItem> items = this.planAdapter.getItems();
        // 检查是否为空；
        if (CollectionUtil.isEmpty(items)) {
            ToastUtil.show(ActivityMedicationDetail.this, R.string.medication_add_plan_empty);
            return false;
        }
        // 检查是否存在剂量为0；
        boolean flag = true;
        for (int i = 0; i < items.size(); i++) {
            // compareTo returns 0 only when the amount is exactly 0, so a small amount such as 0.5
            // passes.
            if (Float.valueOf(items.get(i).getNum()).compareTo(Float.valueOf(0f)) == 0) {
                flag = false;
                break;
            }
        }
        if (flag == false) {
            ToastUtil.show(ActivityMedicationDetail.this, R.string.medication_plan_count_equal_0);
            return false;
        }
        return true;
    }


    private void updatePlanView() {
        // Without a description URL, the description link and its arrow are hidden, so its onClick
        // branch cannot be reached.
        if (StringUtil.isEmpty(medication.getUrl())) {
            medicineDetailText.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }
        // The adapter is created once and reused if this runs again. It reports unit changes back
        // through onUnitSelected.
        if (planAdapter == null) {
            planAdapter = new MedicationPlanAdapter(this, this);
        }
        planRecycler.setAdapter(planAdapter);
        String strSetting = medication.getStrSetting();
        // The saved plan is stored on the record as a string. It is parsed into items and shown
        // with the record's unit.
        List<MedicationAddPlanItem> planItems = MedicationAddPlanItem.parse(strSetting);
        planAdapter.setPlanItems(planItems, medication.getUnit());
    }

    /**
     * Copies the screen state into the given record in place and returns that same object, or null
     * if the remaining amount is not a number. The frequency, plan and stop time are written
     * before the parse, so they stay changed even when null is returned. Example: " 2.5 " is
     * trimmed and saved as 2.5f, while "abc" gives the format toast and null.
     */
    private Medication buildMedication(Medication medication) {
        medication.setFrequency(frequency);
        medication.setSetting(planAdapter.getItems());
        // An unchecked box means no end date, stored as "0000-00-00".
        medication.setStopTime(terminalCheckBox.isChecked() ? terminalDateText.getText().toString() : "0000-00-00");
        String restStr = restInput.getText().toString().trim();
        // An empty rest amount is saved as 0. Text that is not a number shows a hint and gives null.
        restStr = StringUtil.isBlank(restStr) ? "0" : restStr;
        try {
            medication.setRestNum(Float.parseFloat(restStr));
        } catch (NumberFormatException e) {
            ToastUtil.show(ActivityMedicationDetail.this, "剩余药量格式不正确");
            return null;
        }
        return medication;
    }

    /**
     * 显示日期选择器
     *
     * @param dateText    文本
     * @param minDateTime 最小日期
     * @param maxDateTime 最大日期
     */
    private void showDatePicker(final TextView dateText, long minDateTime, long maxDateTime) {
        // The picker opens at the date now shown in dateText, so that text must be in
        // DATE_PATTERN. It holds either the start date or the stop date.
        String dateString = dateText.getText().toString();
        Calendar calendar = Calendar.getInstance();
        Date date = DateUtils.parse(dateString, DateUtils.DATE_PATTERN);
        calendar.setTime(date);
        PickerDialogs.showDatePicker(
                ActivityMedicationDetail.this,
                calendar,
                minDateTime,
                maxDateTime,
                new PickerDialogs.DateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day) {
                        String format = getString(R.string.date_format_text);
                        // The month is increased by one, then month and day are padded to two
                        // digits. For example, month 2 and day 7 become "03" and "07" in the
                        // formatted date.
                        month++;
                        String mm = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
                        String dd = day < 10 ? "0" + String.valueOf(day) : String.valueOf(day);
                        dateText.setText(String.format(format, String.valueOf(year), mm, dd));
                    }
                }
        );
    }

    /**
     * 获取频率
     */
    private String getFrequencyText() {
        // A linear search over the parallel arrays: the first value equal to the record's
        // frequency gives the index of the label that is returned.
        int position = -1;
        for (int i = 0, length = frequencyValues.length; i < length; i++) {
            if (frequencyValues[i] == medication.getFrequency()) {
                position = i;
                break;
            }
        }
        return frequencyLabels[position];
    }

    /**
     * 选择服药频率。
     */
    private void showUnitPicker() {
        // Shows a wheel of the frequency labels. Confirming sets frequency and the plan text, and
        // replaces the adapter's items with fixed defaults for the chosen value; cancelling
        // changes nothing.
        final AlertDialog.Builder build = new AlertDialog.Builder(ActivityMedicationDetail.this);
        //调用inflate，传入布局ID
        final LayoutInflater factory = LayoutInflater.from(ActivityMedicationDetail.this);
        View view = factory.inflate(R.layout.medicine_unit_select_dialog, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wv_musd_medicine_unit);
        wheelView.setOffset(2);
        wheelView.setItems(Arrays.asList(frequencyLabels));
        // The wheel always opens at the first label, not at the current frequency.
        wheelView.setSelection(0);

        build.setPositiveButton(getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shared list is cleared first, so the new defaults replace the previous ones
                // instead of being added to them.
                planItems.clear();
                frequency = frequencyValues[wheelView.getSelectedIndex()];
                planText.setText(wheelView.getSelectedItem());
                int index = wheelView.getSelectedIndex();
                int value = frequencyValues[index];
                // 按所选频率生成默认的服药时间
                switch (value) {
                    // Values 1 to 5 go through addPlanItems with one item per listed time. For
                    // example, value 3 adds three items, each with week -1.
                    case 1:
                        addPlanItems(planItems, new int[]{800}, 11);
                        break;
                    case 2:
                        addPlanItems(planItems, new int[]{800, 1600}, 11);
                        break;
                    case 3:
                        addPlanItems(planItems, new int[]{800, 1200, 1800}, 11);
                        break;
                    case 4:
                        addPlanItems(planItems, new int[]{800, 1200, 1600, 2000}, 11);
                        break;
                    case 5:
                        addPlanItems(planItems, new int[]{800}, 13);
                        break;
                    // Values 13 to 18 go through addWeeklyPlanItems with one item per listed week
                    // value, all at the same time. For example, value 15 adds three items with
                    // weeks 1, 3 and 5.
                    case 13:
                        addWeeklyPlanItems(planItems, 800, new int[]{1}, 12, 31);
                        break;
                    case 14:
                        addWeeklyPlanItems(planItems, 800, new int[]{1, 4}, 12, 31);
                        break;
                    case 15:
                        addWeeklyPlanItems(planItems, 800, new int[]{1, 3, 5}, 12, 31);
                        break;
                    case 16:
                        addWeeklyPlanItems(planItems, 800, new int[]{1}, 14, 31);
                        break;
                    case 17:
                        addWeeklyPlanItems(planItems, 800, new int[]{1}, 15, 31);
                        break;
                    case 18:
                        addWeeklyPlanItems(planItems, 800, new int[]{1}, 16, 31);
                        break;
                    // A frequency value with no case here leaves the cleared list empty before it
                    // is handed to the adapter.
                    default:
                        break;
                }
                // The adapter receives the rebuilt list together with the record's current unit.
                planAdapter.setPlanItems(planItems, medication.getUnit());
            }
        });

        build.setView(view).setTitle(R.string.medication_plan_actionbar_title);
        build.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = build.create();
        dialog.show();
    }

    /**
     * Adapter callback. The chosen unit is stored on the record, so it is sent with the next save
     * or stop.
     */
    @Override
    public void onUnitSelected(String unitValue) {
        medication.setUnit(unitValue);
    }


    /**
     * Appends one item per time value to the given list in place. Each item gets week -1, the
     * given cloudValue as everyWhat, and showWhat 30.
     */
    private void addPlanItems(List<MedicationAddPlanItem> planItems, int[] timeValues, int cloudValue) {
        for (int time : timeValues) {
            MedicationAddPlanItem item = new MedicationAddPlanItem();
            item.setTime(time);
            item.setWeek(-1);
            item.setEveryWhat(cloudValue);
            item.setShowWhat(30);
            planItems.add(item);
        }
    }

    /**
     * Appends one item per week value. All of them share the one time and the given everyWhat and
     * showWhat values.
     */
    private void addWeeklyPlanItems(List<MedicationAddPlanItem> planItems, int time, int[] weeks, int cloudValue, int showWhat) {
        for (int week : weeks) {
            MedicationAddPlanItem item = new MedicationAddPlanItem();
            item.setTime(time);
            item.setWeek(week);
            item.setEveryWhat(cloudValue);
            item.setShowWhat(showWhat);
            planItems.add(item);
        }
    }

    /**
     * 保存药品
     */
    private void saveMedication() {
        // Runs the same plan and remaining-amount checks as updateMedication, then sends the
        // edited record with flag "N".
        if (!checkPlanValid()) {
            return;
        }
        Medication updatedMedication = buildMedication(medication);
        if (updatedMedication == null) {
            return;
        }
        String accessToken = account.getAccessToken();

        // 检查剂量，不允许0；
        boolean flag = false;
        // These are the items buildMedication copied from the adapter. Any item with an amount of
        // exactly 0 stops the save with a toast.
        List<MedicationAddPlanItem> items = updatedMedication.getSetting();
        for (MedicationAddPlanItem item : items) {
            if (Float.compare(item.getNum(), 0f) == 0) {
                flag = true;
                break;
            }
        }
        if (flag) {
            ToastUtil.show(ActivityMedicationDetail.this, "药品剂量不能为0");
            return;
        }


        CustomDialogProgressWithImage dialog = new CustomDialogProgressWithImage(ActivityMedicationDetail.this, getString(R.string.medication_updating_text), getResources().getDrawable(R.drawable.set_ic_load));

        String medicineId = String.valueOf(updatedMedication.getMedicineID());
        String medicineName = updatedMedication.getMedicineName();
        String settingStr = updatedMedication.getStrSetting();
        String unit = updatedMedication.getUnit();
        String pushId = account.getMedicationPush();
        String clockId = account.getMedicationClock();
        float rest = updatedMedication.getRestNum();
        int drugId = updatedMedication.getDrugId();
        String startTime = updatedMedication.getStartTime();
        // With the box unchecked, this is the "0000-00-00" that buildMedication just stored; with
        // it checked, it is the end date shown on screen.
        String endTime = terminalCheckBox.isChecked() ? terminalDateText.getText().toString() : updatedMedication.getStopTime();
        MedicationRequests.saveMedication(
                accessToken,
                medicineId,
                medicineName,
                frequency,
                settingStr,
                unit,
                pushId,
                clockId,
                rest,
                drugId,
                startTime,
                endTime,
                "N"
        ).compose(SchedulerTransformer.schedulerTransformer()).subscribe(new MedicationSubscriber(ActivityMedicationDetail.this, dialog) {
            @Override
            public void onNext(Object o) {
                MedicationHandleResult result = (MedicationHandleResult) o;
                handleResult(result);
            }

            public void handleResult(MedicationHandleResult result) {
                if (result.getCode() == 0) {
                    ActivityMedicationDetail.this.setResult(RESULT_OK);
                    ActivityMedicationDetail.this.finish();
                }
            }
        });
    }

}

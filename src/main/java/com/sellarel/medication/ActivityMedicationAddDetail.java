/*
 * Presents a form for adding one chosen medicine, with name, specification, remaining amount,
 * start date and a dose plan, then saves it through MedicationRepository and closes with
 * RESULT_OK. The plan is a list of MedicationAddPlanItem entries that setupPlan fills from a
 * frequency code. That code is either the medicine's own frequency at start-up or one picked from
 * a wheel dialog, and the list is handed to MedicationPlanAdapter. If the medicine is already
 * being taken, a prompt offers to update the existing record instead. That path fetches the
 * record, posts a MedicationEvent on EventBus, and this same activity receives the event and
 * finishes with an "adjust" result.
 */
package com.sellarel.medication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.medication.adapter.MedicationPlanAdapter;
import com.sellarel.medication.base.BaseMedicationActivity;
import com.sellarel.medication.base.BaseTextWatcher;
import com.sellarel.medication.databinding.ActivityMedicationAddDetailBinding;
import com.sellarel.medication.event.MedicationEvent;
import com.sellarel.medication.helper.PickerDialogs;
import com.sellarel.medication.remote.MedicationRepository;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.WheelView;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMedicationAddDetail extends BaseMedicationActivity implements View.OnClickListener, MedicationPlanAdapter.UnitChangeListener {
    private ActivityMedicationAddDetailBinding binding;
    private RelativeLayout planLayout;
    private TextView planText;
    private TextView usageQuantityText;
    private RecyclerView planRecycler;

    private MedicationPlanAdapter planAdapter;
    private MedicationRepository medicationRepository;
    /**
     * Handed to planAdapter through setPlanItems; setupPlan only appends, so it is cleared first
     * when the plan is replaced.
     */
    private List<MedicationAddPlanItem> planItems = new ArrayList<>();

    private SearchMedicineItem medicine;
    /**
     * Holds the already-taking prompt so dismissPrompt can close it.
     */
    private AlertDialog dialog;

    /**
     * Dose unit saved with the medicine; starts from the medicine's unit with a fixed fallback and
     * changes through onUnitSelected.
     */
    private String unit;
    /**
     * Frequency code that drives setupPlan and is saved; overwritten from the medicine in
     * postInitUI and from the wheel dialog.
     */
    private int frequency = 1;
    /**
     * Index-aligned with frequencyNames: the name at position i describes the code at position i.
     * Both are loaded from resources in postInitUI or showUnitPicker.
     */
    int[] frequencyValues;
    String[] frequencyNames;

    /**
     * The item travels as a Parcelable and the Account as Serializable; preLoadData reads them
     * back under the same keys.
     */
    public static void start(BaseActivity activity, SearchMedicineItem item, Account userData, int code) {
        Intent starter = new Intent(activity, ActivityMedicationAddDetail.class);
        starter.putExtra("medicine_content", (Parcelable) item);
        starter.putExtra("Account:current_account", (Serializable) userData);
        activity.startActivityForResult(starter, code);
    }

    public static void startFromFragment(BaseFragment fragment, SearchMedicineItem item, Account userData, int requestCode) {
        Intent starter = new Intent(fragment.getContext(), ActivityMedicationAddDetail.class);
        starter.putExtra("medicine_content", (Parcelable) item);
        starter.putExtra("Account:current_account", (Serializable) userData);
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.actionbar_right) {
            // The right action-bar button is the save action.
            saveMedication();
        } else if (v.getId() == R.id.rl_fam_medicine_start_date) {
            // The picker opens on the date currently shown, so this text must parse with
            // DateUtils.DATE_FORMAT; initViews fills it with today and onDateSet writes it back.
            String startTime = binding.startDateText.getText().toString();
            Calendar cur = Calendar.getInstance();
            Calendar min = Calendar.getInstance();
            min.set(1970, 0, 1);
            cur.setTime(DateUtils.parse(startTime, DateUtils.DATE_FORMAT));
            // cur starts at the shown date and min at the fixed calendar set above; both go to the
            // picker along with -1L as the maximum.
            showDatePicker(cur, min.getTimeInMillis(), -1L);
        } else if (v.getId() == R.id.rl_medication_plan) {
            // Despite its name this opens the frequency chooser, which rebuilds the plan.
            showUnitPicker();
        }
    }

    @Override
    protected void initActionBar() {
        ImageButton btnBack = (ImageButton) binding.getRoot().findViewById(R.id.actionbar_left);
        TextView tvTitle = (TextView) binding.getRoot().findViewById(R.id.actionbar_title);
        TextView btnSave = (TextView) binding.getRoot().findViewById(R.id.actionbar_right);
        btnBack.setImageResource(R.drawable.public_ic_back);
        btnBack.setOnClickListener(this);
        tvTitle.setText(R.string.add_medication);
        btnSave.setText(R.string.action_complete);
        btnSave.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        // Reads medicine when filling the fields, so preLoadData must have run before this.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medication_add_detail);
        planLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_medication_plan);
        planText = (TextView) binding.getRoot().findViewById(R.id.tv_medicine_plan);
        usageQuantityText = (TextView) binding.getRoot().findViewById(R.id.tv_usage_quantity);
        planRecycler = (RecyclerView) binding.getRoot().findViewById(R.id.rv_medicine_plan);
        planRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        planRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        planRecycler.setHasFixedSize(true);
        planRecycler.setNestedScrollingEnabled(true);
        binding.medicineNameText.setText(medicine.getName());
        binding.restInput.setText(medicine.getRestnum());
        // Locale.CHINA fixes the formatting locale for the specification line whatever the device
        // settings are.
        binding.specificationText.setText(String.format(Locale.CHINA, getString(R.string.specification_with_colon_value), medicine.getSpecification()));
        binding.startDateText.setText(DateUtils.today());
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        Intent intent = getIntent();
        userData = (Account) intent.getSerializableExtra("Account:current_account");
        // The medicine extra is required: unit, frequency, dose, name and the taking flag are all
        // read from it.
        medicine = intent.getParcelableExtra("medicine_content");
        unit = medicine.getUnit();
        // A medicine without a unit gets a fixed default unit string, so the saved record carries
        // one; validateParams rejects an empty unit.
        if (TextUtils.isEmpty(unit)) {
            unit = "片";
        }
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        binding.restInput.addTextChangedListener(new BaseTextWatcher());
        binding.startDateLayout.setOnClickListener(this);
        planLayout.setOnClickListener(this);

        if (planAdapter == null) {
            // Created once; this activity is also passed as the UnitChangeListener, whose
            // onUnitSelected updates unit.
            planAdapter = new MedicationPlanAdapter(this, this);
        }
        planRecycler.setAdapter(planAdapter);
        frequency = medicine.getFrequency();
        // A medicine with no stored frequency starts with an empty plan and unloaded frequency
        // arrays; the plan stays empty until a frequency is picked in the dialog.
        if (frequency <= 0) {
            return;
        }
        frequencyValues = getResources().getIntArray(R.array.ia_medication_add_frequency);
        frequencyNames = getResources().getStringArray(R.array.sa_medication_add_frequency);

        setupPlan(frequency);
        // The stored dose is copied into every plan entry as its quantity; a dose that is null or
        // not a number is ignored and the entries keep their default.
        String doseStr = medicine.getDose();
        try {
            float dose = Float.valueOf(doseStr);
            if (!CollectionUtil.isEmpty(planItems)) {
                for (MedicationAddPlanItem planItem : planItems) {
                    planItem.setNum(dose);
                }
            }
        } catch (Exception ignore) {
        }
        planText.setText(getFrequencyText());
        // The medicine's own unit is shown here, while the unit field may hold the fallback set in
        // preLoadData.
        planAdapter.setPlanItems(planItems, medicine.getUnit());
    }

    /**
     * Finds the position of the medicine's frequency code in frequencyValues and returns the name
     * at that position; for example a code found at position 2 gives the third name.
     */
    private String getFrequencyText() {
        int index = -1;
        for (int i = 0; i < frequencyValues.length; i++) {
            int frequencyValue = frequencyValues[i];
            if (frequencyValue == medicine.getFrequency()) {
                index = i;
                break;
            }
        }
        return frequencyNames[index];
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        // Guarded so a repeated call does not register twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        medicationRepository = MedicationRepository.getInstance();
    }

    @Override
    public void onUnitSelected(String unit) {
        // Called by the plan adapter when the user picks another unit; the new unit is used on the
        // next save and the next plan rebuild.
        this.unit = unit;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The medicine is already being taken: offer to adjust the existing entry instead
        if (medicine.isTaking()) {
            // Runs on every start, so the prompt returns each time the user comes back to this
            // screen while the medicine is marked as taking.
            showUsingPrompt();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives on the main thread the event posted by updateMedication, or any other
     * MedicationEvent while registered. The "type" and "medicine" extras are what
     * ActivityMedicationAdd checks under request 1003.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MedicationEvent event) {
        Medication medicine = event.getMedication();
        Intent data = new Intent();
        data.putExtra("type", "adjust");
        data.putExtra("medicine", medicine);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showDatePicker(Calendar calendar, long min, long max) {
        PickerDialogs.showDatePicker(this, calendar, min, max, new PickerDialogs.DateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // The month is taken as zero-based, so 1 is added and both parts are padded to two
                // digits: month 0 and day 5 become "01" and "05".
                binding.startDateText.setText(String.format(getString(R.string.date_format_text),
                        String.valueOf(year),
                        ((month + 1) < 10 ? "0" + String.valueOf((month + 1)) : ((month + 1) + "")),
                        ((day < 10) ? ("0" + String.valueOf(day)) : String.valueOf(day))));
            }
        });
    }

    private void showUnitPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View root = LayoutInflater.from(this).inflate(R.layout.medicine_unit_select_dialog, null);
        final WheelView wheelView = (WheelView) root.findViewById(R.id.wv_musd_medicine_unit);
        wheelView.setOffset(2);
        // Reloaded here because postInitUI skips loading them when the medicine has no frequency.
        frequencyValues = getResources().getIntArray(R.array.ia_medication_add_frequency);
        frequencyNames = getResources().getStringArray(R.array.sa_medication_add_frequency);
        wheelView.setItems(Arrays.asList(frequencyNames));
        // The wheel always opens on the first entry, not on the current frequency.
        wheelView.setSelection(0);
        builder.setPositiveButton(getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before setupPlan because setupPlan appends; otherwise a second choice
                // would stack onto the old entries.
                planItems.clear();
                planText.setText(wheelView.getSelectedItem());
                int index = wheelView.getSelectedIndex();
                // Relies on the names and values arrays having the same order and length.
                frequency = frequencyValues[index];
                setupPlan(frequency);
                planAdapter.setPlanItems(planItems, unit);
                planRecycler.setVisibility(View.VISIBLE);
                usageQuantityText.setVisibility(View.VISIBLE);
            }
        });
        builder.setView(root).setTitle(R.string.medication_plan_actionbar_title);
        builder.setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Appends entries for a frequency code. Codes 1 to 4 add that many entries at the listed time
     * values, with week -1, everyWhat 11 and showWhat 30, and 5 adds one entry with everyWhat 13.
     * Codes 13 to 18 add week-based entries at time 800 with showWhat 31: 14 yields weeks 1 and 4,
     * 15 yields weeks 1, 3 and 5, and 16 to 18 yield one entry with everyWhat 14, 15 and 16. Any
     * other code adds nothing.
     */
    public void setupPlan(int frequency) {
        switch (frequency) {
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
        }
    }

    /**
     * One entry per value in times, each with week -1 and showWhat 30; for example {800, 1600}
     * gives two entries.
     */
    private void addPlanItems(List<MedicationAddPlanItem> planItems, int[] times, int everyWhat) {
        for (int i : times) {
            MedicationAddPlanItem item = new MedicationAddPlanItem();
            item.setTime(i);
            item.setWeek(-1);
            item.setEveryWhat(everyWhat);
            item.setShowWhat(30);
            planItems.add(item);
        }
    }

    /**
     * One entry per value in weeks, all sharing the same time, everyWhat and showWhat; for example
     * weeks {1, 3, 5} give three entries.
     */
    private void addWeeklyPlanItems(List<MedicationAddPlanItem> planItems, int time, int[] weeks, int everyWhat, int showWhat) {
        for (int i : weeks) {
            MedicationAddPlanItem item = new MedicationAddPlanItem();
            item.setTime(time);
            item.setWeek(i);
            item.setEveryWhat(everyWhat);
            item.setShowWhat(showWhat);
            planItems.add(item);
        }
    }

    /**
     * Validation runs on a Bundle built from the form, and then the Medication is built again from
     * the same sources, so the two must stay in step when a field is added.
     */
    private void saveMedication() {
        Bundle data = buildParams();
        if (!validateParams(data)) {
            return;
        }
        final Medication newMedication = new Medication();
        newMedication.setMedicineName(medicine.getName());
        String rest = binding.restInput.getText().toString();
        if (!StringUtil.isBlank(rest)) {
            // Float.valueOf throws on text that is not a number. Such input is not saved: a hint
            // shows and focus returns to the field so it can be corrected.
            try {
                newMedication.setRestNum(Float.valueOf(rest));
            } catch (NumberFormatException e) {
                ToastUtil.show(this, "剩余药量格式不正确");
                binding.restInput.requestFocus();
                return;
            }
        }
        String start = binding.startDateText.getText().toString();
        if (!start.isEmpty()) {
            newMedication.setStartTime(start);
        }
        newMedication.setFrequency(frequency);
        newMedication.setStrSetting(MedicationAddPlanItem.parse(planAdapter.getItems()).toString());
        newMedication.setUnit(unit);
        // A fixed stop-date string is saved for every new medicine, matching the value buildParams
        // puts in the bundle.
        newMedication.setStopTime("0000-00-00");
        newMedication.setUrl(medicine.getUrl());
        newMedication.setDrugId(medicine.getDrugid());
        // Only errorcode 0 closes the screen with RESULT_OK; any other code leaves the form open
        // with the user's input.
        medicationRepository.addMedication(this, userData.getAccessToken(), newMedication, new OnCompleteListener() {
            @Override
            public void onComplete(int errorcode, Object result) {
                if (errorcode == 0) {
                    Medication medication = (Medication) result;
                    newMedication.setMedicineID(medication.getMedicineID());
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Collects the form into a Bundle used only for validation; the remaining amount and start
     * date are left out when blank or empty.
     */
    private Bundle buildParams() {
        Bundle bundle = new Bundle();
        bundle.putString("medicine_name", medicine.getName());
        String rest = binding.restInput.getText().toString();
        if (!StringUtil.isBlank(rest)) {
            bundle.putString("medicine_left", rest);
        }
        String start = binding.startDateText.getText().toString();
        if (!start.isEmpty()) {
            bundle.putString("medicine_start_date", start);
        }
        bundle.putInt("medicine_freq", frequency);
        bundle.putString("medicine_setting", MedicationAddPlanItem.parse(planAdapter.getItems()).toString());
        bundle.putString("medicine_dose_unit", unit);
        bundle.putString("medicine_stop_date", "0000-00-00");
        bundle.putString("medicine_url", medicine.getUrl());
        bundle.putInt("medicine_drug_id", medicine.getDrugid());
        return bundle;
    }

    private boolean validateParams(Bundle bundle) {
        if (!bundle.containsKey("medicine_name")) {
            ToastUtil.show(this, R.string.medication_add_name_empty);
            return false;
        }
        // The unit passes only when the key is present and its value is not empty.
        boolean validateUnit = bundle.containsKey("medicine_dose_unit") && !StringUtil.isEmpty(bundle.getString("medicine_dose_unit"));

        List<MedicationAddPlanItem> items = planAdapter.getItems();

        // Every plan entry needs a non-zero quantity
        boolean validateQuantity = false;
        // An empty plan leaves validateQuantity false, so the plan-empty hint shows. Example:
        // quantities 1.0, 0 and 2.0 stop the loop at the second entry with false.
        if (!CollectionUtil.isEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                MedicationAddPlanItem item = items.get(i);
                Float num = Float.valueOf(item.getNum());
                validateQuantity = (num.compareTo(0f) != 0);
                if (!validateQuantity) {
                    break;
                }
            }
        }

        // One hint covers both a missing unit and a bad quantity.
        boolean checkResult = validateUnit && validateQuantity;
        if (!checkResult) {
            ToastUtil.show(this, R.string.medication_add_plan_empty);
        }
        return checkResult;
    }

    private void showUsingPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.sma_medicine_using_prompt);
        // The prompt cannot be cancelled, so the user must press a button; the negative one only
        // closes it and leaves the form usable.
        builder.setTitle(R.string.prompt_text).setMessage(message)
                .setNegativeButton(R.string.stop_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissPrompt();
                    }
                }).setPositiveButton(R.string.sma_medicine_using_prompt_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateMedication();
            }
        }).setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    private void dismissPrompt() {
        // Dismisses only when the dialog exists and is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void updateMedication() {
        // Looks up the existing record by the medicine's id under a progress subscriber; the
        // result is posted as a MedicationEvent, which onEventMainThread turns into the "adjust"
        // result.
        addSubscription(medicationRepository.findMedication(userData.getAccessToken(), medicine.getId())
                .subscribe(new ProgressSubScribe(this) {
                    @Override
                    public void onNext(Object o) {
                        postResult((Medication) o);
                    }

                    public void postResult(Medication medication) {
                        EventBus.getDefault().post(new MedicationEvent(medication));
                    }
                }));
    }
}

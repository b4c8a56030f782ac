/*
 * Provides a manual entry form for one hemodialysis record: date and time, duration, blood
 * pressures, blood flow, venous pressure, weight, dehydration and a note. The record is saved
 * through HemodialysisController for the host MeasureActivity's contact person. Each numeric field
 * gets a range check when it loses focus, which clears out-of-range text. validateInput repeats
 * these ranges in full before saveInput builds the record, so the two sets of limits must be kept
 * in step. A layout listener moves focus to the content container when the root grows, and the
 * save buttons force that focus change first. The save result code decides whether to show an
 * error dialog, open the history screen or finish the activity.
 */
package com.sellarel.cloud.measure.hemodialysis;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.hemodialysis.controller.HemodialysisController;
import com.sellarel.cloud.measure.hemodialysis.util.AntiFreezingHelper;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.kidney.databinding.HemodialysisInputBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.Calendar;

/**
 * 血透手动录入
 */
public class HemodialysisInputFragment extends MeasureBaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    HemodialysisInputBinding binding;
    MeasureActivity activity;
    InputMethodManager inputMethodManager;
    HemodialysisController controller;
    private ContactPerson contactPerson;
    /**
     * Holds year, month and day. saveInput passes date[1] to Calendar.set as the month, which
     * Calendar counts from zero.
     */
    private int date[] = new int[3];
    /**
     * Holds hour of day, minute and second, in the order Calendar.set takes them.
     */
    private int time[] = new int[3];
    /**
     * Kept so that onDestroyView can remove the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Callers should pass a non-null bundle, since updateVisibility reads getArguments() without a
     * null check.
     */
    public static HemodialysisInputFragment newInstance(Bundle bundle) {
        HemodialysisInputFragment fragment = new HemodialysisInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MeasureActivity. The contact person and controller obtained here are
        // the ones saveInput uses later.
        activity = (MeasureActivity) context;
        contactPerson = activity.getContactPerson();
        controller = new HemodialysisController();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        ActionBar actionbar = activity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customNav = LayoutInflater.from(getActivity())
                .inflate(R.layout.custom_actionbar_common, null);// allow customize
        ((TextView) customNav.findViewById(R.id.actionbar_title)).setText("血透记录");

        ((ImageView) customNav.findViewById(R.id.actionbar_left_img)).setImageResource(R.drawable.public_ic_back);
        customNav.findViewById(R.id.actionbar_left).setOnClickListener(this);

        ((TextView) customNav.findViewById(R.id.actionbar_right_text)).setText("保存");
        customNav.findViewById(R.id.actionbar_right).setOnClickListener(this);

        actionbar.setCustomView(customNav, layoutParams);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        if (actionbar.getCustomView() != null
                && actionbar.getCustomView().getParent() != null) {
            ((Toolbar) actionbar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_hemodialysis_input, container, false);
        // Writes the current date and time into both the text views and the arrays, so saving
        // without opening a picker stamps the record with the time the form was created.
        DateTimePickers.fillCurrentDateTime(
                binding.tvDate,
                binding.tvTime,
                date, time);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVisibility();
        initListeners();
    }

    private void updateVisibility() {
        // When "is_init" is true, all five normal-only sections are hidden; otherwise they are
        // shown.
        if (getArguments().getBoolean("is_init", false)) {
            //是从初始化框进入的
            binding.normalOnlyEntry.setVisibility(View.GONE);
            binding.normalOnlyFirst.setVisibility(View.GONE);
            binding.normalOnlySecond.setVisibility(View.GONE);
            binding.normalOnlyThird.setVisibility(View.GONE);
            binding.normalOnlyPanel.setVisibility(View.GONE);
        } else {
            //普通输入
            binding.normalOnlyEntry.setVisibility(View.VISIBLE);
            binding.normalOnlyFirst.setVisibility(View.VISIBLE);
            binding.normalOnlySecond.setVisibility(View.VISIBLE);
            binding.normalOnlyThird.setVisibility(View.VISIBLE);
            binding.normalOnlyPanel.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        binding.llContent.setOnClickListener(this);
        binding.llHistory.setOnClickListener(this);
        binding.llRecipe.setOnClickListener(this);

        binding.tvCommit.setOnClickListener(this);
        binding.tvDate.setOnClickListener(this);
        binding.tvTime.setOnClickListener(this);

        //输入限定小数点后1位数
        AntiFreezingHelper.limitDecimalPlaces(binding.etDuration, 1);
        // Only the three decimal fields are limited here; the integer fields rely on
        // Integer.valueOf at save time.
        AntiFreezingHelper.limitDecimalPlaces(binding.etWeight, 1);
        AntiFreezingHelper.limitDecimalPlaces(binding.etDehydration, 1);

        // All seven numeric fields share onFocusChange, which picks the range by view id.
        binding.etDuration.setOnFocusChangeListener(this);
        binding.etDiastolic.setOnFocusChangeListener(this);
        binding.etSystolic.setOnFocusChangeListener(this);
        binding.etWeight.setOnFocusChangeListener(this);
        binding.etDehydration.setOnFocusChangeListener(this);
        binding.etVenousPressure.setOnFocusChangeListener(this);
        binding.etBloodFlowVolume.setOnFocusChangeListener(this);

        //软键盘事件监听
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout pass counts as growth and also moves focus to the
            // content container.
            int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                // Growth of the root is taken to mean that the soft keyboard closed. Moving focus
                // to llContent takes focus from the edited field, which triggers its range check
                // in onFocusChange.
                if (binding.getRoot().getHeight() > lastHeight) {
                    //软键盘收起
                    binding.llContent.requestFocus();
                }
                lastHeight = binding.getRoot().getHeight();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                handleBack();
                break;

            case R.id.actionbar_right:
            case R.id.tv_commit:
                // If the container lacks focus, an input field may still hold it. The first tap
                // only moves focus, running that field's range check and possibly clearing it, and
                // hides the keyboard; the user taps again to save.
                if (!binding.llContent.hasFocus()) {
                    binding.llContent.requestFocus();
                    activity.keyBoardCancel();
                    break;
                }
                saveInput();
                break;

            case R.id.tv_date:
                //选择日期
                DateTimePickers.pickDate(
                        getContext(),
                        binding.tvDate,
                        date,
                        "-");
                break;

            case R.id.tv_time:
                //选择时间
                DateTimePickers.pickTimeWithSeconds(
                        getActivity(),
                        binding.tvTime,
                        null,
                        date, time);
                break;

            // 显示血透配方界面
            case R.id.ll_recipe:
                HemodialysisRecipeActivity.start(getContext());
                break;

            // 点击屏幕其他地方获取焦点
            case R.id.ll_content:
                binding.llContent.requestFocus();
                break;

            //显示历史记录
            case R.id.ll_history:
                Bundle bundle = new Bundle();
                // Hides the history screen's add icon so that it does not offer a second entry
                // form from inside this one.
                bundle.putBoolean("hide_add_btn", true);
                ((HemodialysisModule) DefaultModuleManager.getInstance()
                        .getModuleByType(DeviceType2.HD)).toDataCenter(getContext(), bundle);
                break;

        }
    }

    private void saveInput() {
        boolean correct = validateInput();
        if (!correct) return;
        //获取日期时间
        Calendar c = Calendar.getInstance();
        // Only year through second are overwritten. The millisecond field keeps its value from
        // Calendar.getInstance(), so the stored time includes the current milliseconds.
        c.set(date[0], date[1], date[2],
                time[0], time[1], time[2]);
        // The parse calls cannot throw here because validateInput has already parsed every field
        // successfully. The argument order is flow, dehydration, venous pressure, weight,
        // diastolic, systolic, duration.
        Hemodialysis hd = controller.buildRecord(c.getTimeInMillis(),
                Integer.valueOf(binding.etBloodFlowVolume.getText().toString().trim()),
                Float.valueOf(binding.etDehydration.getText().toString().trim()),
                Integer.valueOf(binding.etVenousPressure.getText().toString().trim()),
                Float.valueOf(binding.etWeight.getText().toString().trim()),
                Integer.valueOf(binding.etDiastolic.getText().toString().trim()),
                Integer.valueOf(binding.etSystolic.getText().toString().trim()),
                Float.valueOf(binding.etDuration.getText().toString().trim()));
        //保存备注
        String readme = binding.etReadme.getText().toString().trim();
        // The record is already built when the note is checked, but nothing is saved if the note
        // is too long; the user can shorten it and tap again.
        if (TextLengthUtil.lengthStatus(readme) == 1) {
            //备注过长
            Toast.makeText(getContext(), R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
            return;
        } else {
            hd.setReadme(readme);
        }

        //设置当前账号
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());

        // Ends measuring state and shows progress before the asynchronous save starts.
        onMeasureStop();
        activity.showProgress();

        controller.saveRecord(contactPerson, hd, new OnCompleteListener() {
            @Override
            public void onComplete(int resultCode, Object result) {

                // The callback can arrive after the activity has gone or is finishing, so nothing
                // is touched in that case.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // 11612 shows a dialog and then finishes. 11613 and 11614 show the same dialog and
                // stay on the form. 11615 opens history with the add icon hidden and finishes.
                // 11616 opens the default history, finishes and then shows a dialog. Any other
                // code does nothing.
                switch (resultCode) {
                    case 11612:
                        ErrorDialogManager.showErrorDialog(activity, 13, 11450, true);

                        activity.finish();
                        break;

                    case 11613:
                        ErrorDialogManager.showErrorDialog(activity, 13, 11451, true);
                        break;

                    case 11614:
                        ErrorDialogManager.showErrorDialog(activity, 13, 11451, true);
                        break;

                    case 11615:
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hide_add_btn", true);
                        ((HemodialysisModule) DefaultModuleManager.getInstance()
                                .getModuleByType(DeviceType2.HD)).toDataCenter(getContext(), bundle);
                        activity.finish();
                        break;
                    case 11616:
                        DefaultModuleManager.getInstance()
                                .getModuleByType(DeviceType2.HD).toDataCenter(getContext());
                        activity.finish();
                        ErrorDialogManager.showErrorDialog(activity, 13, 11450, true);
                        break;
                }
            }
        });
    }

    /**
     * Checks that each field is filled, in form order, then that each parses, then that each is in
     * range. Each failure shows one toast and returns false, so only the first problem is
     * reported. The integer fields reject decimals here; for example, "120.5" for systolic gives
     * the format error.
     */
    private boolean validateInput() {
        //输入校验

        // 透析时长
        String duration = binding.etDuration.getText().toString().trim();
        if (TextUtils.isEmpty(duration)) {
            ToastUtil.show(getContext(), "请输入透析时长");
            return false;
        }

        // 收缩压
        String systolic = binding.etSystolic.getText().toString().trim();
        if (TextUtils.isEmpty(systolic)) {
            ToastUtil.show(getContext(), "请输入收缩压");
            return false;
        }

        // 舒张压
        String diastolic = binding.etDiastolic.getText().toString().trim();
        if (TextUtils.isEmpty(diastolic)) {
            ToastUtil.show(getContext(), "请输入舒张压");
            return false;
        }

        // 透析血流量
        String blood_flow_volume = binding.etBloodFlowVolume.getText().toString().trim();
        if (TextUtils.isEmpty(blood_flow_volume)) {
            ToastUtil.show(getContext(), "请输入透析血流量");
            return false;
        }

        // 静脉压 LPV
        String venous_pressure = binding.etVenousPressure.getText().toString().trim();
        if (TextUtils.isEmpty(venous_pressure)) {
            ToastUtil.show(getContext(), "请输入静脉压");
            return false;
        }

        // 体重
        String weight = binding.etWeight.getText().toString().trim();
        if (TextUtils.isEmpty(weight)) {
            ToastUtil.show(getContext(), "请输入体重");
            return false;
        }

        // 脱水量 UF
        String dehydration = binding.etDehydration.getText().toString().trim();
        if (TextUtils.isEmpty(dehydration)) {
            ToastUtil.show(getContext(), "请输入脱水量");
            return false;
        }

        Integer BFV, LPV, systolicValue, diastolicValue;
        Float UF, Weight, Duration;

        try {
            BFV = Integer.valueOf(blood_flow_volume);
            UF = Float.valueOf(dehydration);
            LPV = Integer.valueOf(venous_pressure);
            Weight = Float.valueOf(weight);
            diastolicValue = Integer.valueOf(diastolic);
            systolicValue = Integer.valueOf(systolic);
            Duration = Float.valueOf(duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.show(getContext(), "输入格式错误");
            return false;
        }

        // The float values are compared with double literals. 0.1f is about 0.1000000015, which is
        // not below 0.1, and 9.9f is about 9.8999996, which is not above 9.9, so both boundaries
        // typed exactly are accepted. The same holds for 149.9.
        if (Duration < 0.1 || Duration > 9.9) {
            ToastUtil.show(getContext(), "透析时长范围为0.1-9.9小时");
            return false;
        } else if (systolicValue < 30 || systolicValue > 300) {
            ToastUtil.show(getContext(), "收缩压范围为30-300mmHg");
            return false;
        } else if (diastolicValue < 30 || diastolicValue > 300) {
            ToastUtil.show(getContext(), "舒张压范围为30-300mmHg");
            return false;
        } else if (diastolicValue >= systolicValue) {
            ToastUtil.show(getContext(), "收缩压必须大于舒张压");
            return false;
        } else if (BFV < 1 || BFV > 500) {
            ToastUtil.show(getContext(), "透析血流量范围为1-500ml/min");
            return false;
        } else if (LPV < 30 || LPV > 300) {
            ToastUtil.show(getContext(), "静脉压范围为30-300mmHg");
            return false;
        } else if (Weight < 2.0 || Weight > 149.9) {
            ToastUtil.show(getContext(), "体重范围为2.0-149.9kg");
            return false;
        } else if (UF < 0.1 || UF > 9.9) {
            ToastUtil.show(getContext(), "脱水量范围为0.1-9.9kg");
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        // Detaches the layout listener so it no longer touches the binding once the view is gone.
        if (globalLayoutListener != null) {
            binding.getRoot().getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void handleBack() {
        // Leaves without saving or asking for confirmation.
        activity.finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when a field loses focus and holds text. Every field is parsed as a float, so
        // "120.5" passes here for an integer field and is only rejected at save time.
        if (hasFocus) {
            return;
        }
        String value = ((EditText) v).getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            return;
        }

        Float temp;
        try {
            temp = Float.valueOf(value);
        } catch (NumberFormatException e) {
            // 格式错误留待保存时提示
            return;
        }

        switch (v.getId()) {
            case R.id.et_duration:
                //透析时长
                if (temp < 0.1 || temp > 9.9) {
                    ToastUtil.show(getContext(), "透析时长范围为0.1-9.9小时");
                    // The cleared field is later reported as empty by validateInput rather than as
                    // out of range.
                    binding.etDuration.setText("");
                }
                break;

            case R.id.et_systolic:
                //收缩压
                if (temp < 30 || temp > 300) {
                    ToastUtil.show(getContext(), "收缩压范围为30-300mmHg");
                    binding.etSystolic.setText("");
                }
                break;

            case R.id.et_diastolic:
                //舒张压
                if (temp < 30 || temp > 300) {
                    ToastUtil.show(getContext(), "舒张压范围为30-300mmHg");
                    binding.etDiastolic.setText("");
                }
                break;

            case R.id.et_blood_flow_volume:
                //透析血流量
                if (temp < 1 || temp > 500) {
                    ToastUtil.show(getContext(), "透析血流量范围为1-500ml/min");
                    binding.etBloodFlowVolume.setText("");
                }
                break;

            case R.id.et_venous_pressure:
                //静脉压
                if (temp < 30 || temp > 300) {
                    ToastUtil.show(getContext(), "静脉压范围为30-300mmHg");
                    binding.etVenousPressure.setText("");
                }
                break;

            case R.id.et_weight:
                //体重
                if (temp < 2.0 || temp > 149.9) {
                    ToastUtil.show(getContext(), "体重范围为2.0-149.9kg");
                    binding.etWeight.setText("");
                }
                break;

            case R.id.et_dehydration:
                //脱水量
                if (temp < 0.1 || temp > 9.9) {
                    ToastUtil.show(getContext(), "脱水量范围为0.1-9.9kg");
                    binding.etDehydration.setText("");
                }
                break;


        }
    }

    @Override
    public void handleDeviceMessage(Message msg) {

    }
}

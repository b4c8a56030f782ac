/*
 * Manual entry screen for one basal body temperature reading inside MeasureActivity, where the
 * user sets a date, a time, a body site and a value. onFirstTimeLaunched reads measure-proxy
 * extras to choose the hints and which measure-start cards are shown. onClick routes each button
 * to a picker, to a device measurement, or to saving. Saving either hands a result bundle to the
 * activity (showResult) or builds an EarTemperature record, rates it with the rule cache and saves
 * it (validateAndSave). Both save paths read the shared date/time arrays and the selected site,
 * and both check the value against the 32.00–43.99 range first.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureRecorder;
import com.sellarel.cloud.widget.DateTimePickers;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.mcloud.util.MeasureUidUtil;
import com.sellarel.widget.numberpicker.NumberPickerDialog;

import java.util.Calendar;

/**
 * <pre>
 * <b>描述:</b>
 * 基础体温录入界面
 *
 * <b>功能:</b>
 * 1.测量时间录入
 * 2.温度值录入
 * </pre>
 *
 */
public class BaseBodyTemperatureInputFragment extends MeasureBaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;

    /**
     * Slots 0–2 feed Calendar.set as year, month and day; slot 1 goes straight into Calendar's
     * zero-based month field.
     */
    private int[] measureDate = new int[3];
    /**
     * Only slots 0 and 1 are read when saving (hour and minute); slot 2 is filled by the pickers
     * but never copied into the Calendar.
     */
    private int[] measureTime = new int[3];

    private TextView tvSave;
    private EditText etTemperatureInput;
    private TextView tvShowTime;
    private TextView tvShowDate;
    private LinearLayout ll_ftif_footer;
    private LinearLayout ll_temperature_device;
    private CardView ll_start_measure;
    private CardView ll_bbt_start_measure_temperature;
    private CardView cv_common_start_measure;
    private TextView tv_measure_hint;
    private TextView tv_common_measure_hint;
    private TextView tv_common_start_measure;

    private TextView tv_input_hint;

    private MeasureActivity measureActivity;
    /**
     * Chooses the hint texts in onFirstTimeLaunched and the action bar title in onVisible; it is
     * kept across state save and restore.
     */
    private boolean supplementMode = false;
    private String temperatureText;
    /**
     * Created only when null, so the same recorder survives view recreation while the fragment
     * instance lives.
     */
    private EarTemperatureRecorder earTemperatureController;
    /**
     * Holds the record built by validateAndSave; the save listener reads its measure UID after
     * saveRecord reports back.
     */
    private EarTemperature earTemperature;

    private String measureUid = null;

    // 默认为口腔
    private EarTemperature.MeasureSection measureSection = EarTemperature.MeasureSection.OralCavity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureActivity, otherwise this cast throws; every later call goes
        // through this reference.
        measureActivity = (MeasureActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_body_temperature_input, container, false);
        mRadioGroup = (RadioGroup) v.findViewById(R.id.rg_ftif_measure_section);
        tvSave = (TextView) v.findViewById(R.id.tv_bbt_temperature_save);
        etTemperatureInput = (EditText) v.findViewById(R.id.temperature_input_etTV);
        tvShowTime = (TextView) v.findViewById(R.id.tv_show_time);
        tvShowDate = (TextView) v.findViewById(R.id.tv_show_date);
        ll_ftif_footer = (LinearLayout) v.findViewById(R.id.ll_ftif_footer);
        ll_temperature_device = (LinearLayout) v.findViewById(R.id.ll_temperature_device);
        ll_start_measure = (CardView) v.findViewById(R.id.ll_start_measure);
        ll_bbt_start_measure_temperature = (CardView) v.findViewById(R.id.ll_start_measure_temperature);
        cv_common_start_measure = (CardView) v.findViewById(R.id.cv_common_start_measure);
        tv_measure_hint = (TextView) v.findViewById(R.id.tv_measure_hint);
        tv_common_measure_hint = (TextView) v.findViewById(R.id.tv_common_measure_hint);
        tv_common_start_measure = (TextView) v.findViewById(R.id.tv_common_start_measure);
        tv_input_hint = (TextView) v.findViewById(R.id.tv_input_hint);
        // Seeds the date and time views and both arrays with the current moment, so saving without
        // touching a picker records "now".
        DateTimePickers.fillCurrentDateTime(tvShowDate, tvShowTime, measureDate, measureTime);
        if (earTemperatureController == null)
            earTemperatureController = new EarTemperatureRecorder();
        return v;
    }

    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();

        Bundle args = getArguments();
        // Whatever this block reads is replaced by the proxy extra assigned just after it, so the
        // proxy's key_current_supplement (false when absent) is the value the rest of the screen
        // uses.
        if (args != null) {
            // 获取是否补测
            if (args.containsKey("key_current_supplement")) {
                supplementMode = args.getBoolean("key_current_supplement");
            }
        }

        // 测量/补测判断
        supplementMode = measureActivity.getMeasureProxy().getExtra("key_current_supplement", false);

        etTemperatureInput.setHint(R.string.body_temperature);
        if (FrameworkFlags.debugMode) {
            ToastUtil.show(getActivity(), "isSupplementMode:" + supplementMode);
        }

        // The blocks below run in order and later ones win: with key_is_self_enter true and the
        // single-button flag false, the cards hidden here in normal mode are made visible again.
        if (supplementMode) {
            // 补测
            tv_measure_hint.setHint(getString(R.string.using_bbt_appliance));
            tv_input_hint.setText(getString(R.string.without_bbt_appliance));
        } else {
            // 测量
            tv_measure_hint.setVisibility(View.GONE);
            ll_start_measure.setVisibility(View.GONE);
            ll_bbt_start_measure_temperature.setVisibility(View.GONE);
        }

        // Three layouts come from two flags: the single shared start card, both device entry
        // cards, or no entry at all when the proxy says the user did not enter by themselves.
        if (measureActivity.getMeasureProxy().getExtra("key_is_self_enter", true)) {
            //style:单次
            if (measureActivity.getMeasureProxy().getExtra("key_display_single_temperature_start_button", false)) {
                ll_temperature_device.setVisibility(View.GONE);
                ll_start_measure.setVisibility(View.GONE);
                ll_bbt_start_measure_temperature.setVisibility(View.GONE);
                cv_common_start_measure.setVisibility(View.VISIBLE);
                tv_common_measure_hint.setText(getString(R.string.add_record_measure_hint, getString(R.string.bbt_device)));
            } else {
                //style:全部
                ll_temperature_device.setVisibility(View.VISIBLE);
                ll_start_measure.setVisibility(View.VISIBLE);
                ll_bbt_start_measure_temperature.setVisibility(View.VISIBLE);
                cv_common_start_measure.setVisibility(View.GONE);
                tv_measure_hint.setText(getString(R.string.add_record_measure_hint, ""));
            }
        } else {//style:无
            cv_common_start_measure.setVisibility(View.GONE);
            ll_temperature_device.setVisibility(View.GONE);
        }

        // Runs after the style block so that it overrides any card that block made visible.
        if (measureActivity.getMeasureProxy().getExtra("key_neither_two_entry_nor_single_entry", false)) {//既不需要两个入口，也不需要singleEntry
            ll_temperature_device.setVisibility(View.GONE);
            ll_start_measure.setVisibility(View.GONE);
            ll_bbt_start_measure_temperature.setVisibility(View.GONE);
            cv_common_start_measure.setVisibility(View.GONE);
        }

        // The site selector footer becomes visible only when this extra is true; otherwise
        // measureSection stays at its default site.
        if (measureActivity.getMeasureProxy().getExtra("bbt_is_show_section_selector", false)) {
            // 显示体温测量位置选择器
            ll_ftif_footer.setVisibility(View.VISIBLE);
        }

        tvShowDate.setOnClickListener(this);
        tvShowTime.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        tvSave.setOnClickListener(this);
        tv_common_start_measure.setOnClickListener(this);
        ll_start_measure.setOnClickListener(this);
        ll_bbt_start_measure_temperature.setOnClickListener(this);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);

        // 保存SupplementMode
        outState.putBoolean("key_current_supplement", supplementMode);
        // Stores the raw, untrimmed text, which is written back verbatim on restore.
        outState.putString("et_value", etTemperatureInput.getText().toString());

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        if (savedInstanceState != null) {
            // The supplement flag is restored only inside this check, which holds whenever
            // onSaveState wrote both keys together.
            if (savedInstanceState.containsKey("et_value")) {
                supplementMode = savedInstanceState.getBoolean("key_current_supplement");
                etTemperatureInput.setText(savedInstanceState.getString("et_value"));
            }
        }
    }

    @Override
    protected void onVisible() {

        // The custom action bar is rebuilt each time the fragment becomes visible. If supplement
        // mode is off and there is no contact person, the title keeps the layout's default text.
        ActionBar ab = measureActivity.getSupportActionBar();

        ActionBar.LayoutParams lpBack = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, //
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View mActionBarContainer = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image,
                null);
        TextView tvTitle = (TextView) mActionBarContainer.findViewById(com.sellarel.profile.R.id.actionbar_title);

        if (supplementMode) {
            tvTitle.setText(R.string.measure_surface_actionbar_title);// 补测标题
        } else if (measureActivity.getContactPerson() != null) {
            tvTitle.setText(measureActivity.getContactPerson().getDisplayName());
        }

        ImageButton iBtnBack = (ImageButton) mActionBarContainer.findViewById(com.sellarel.widget.R.id.actionbar_left);
        iBtnBack.setImageResource(R.drawable.personalinformationview_ic_cancel);// 返回图标
        iBtnBack.setOnClickListener(this);

        ImageButton iBtnsave = (ImageButton) mActionBarContainer.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        iBtnsave.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);// 保存图标
        // The save icon is hidden, but its id is still routed to the same save logic as the save
        // text in onClick.
        iBtnsave.setVisibility(View.GONE);
        iBtnsave.setOnClickListener(this);

        ab.setCustomView(mActionBarContainer, lpBack);

        // Replaces every display option with custom-view only, so the default home and title are
        // not drawn beside the custom bar.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
    }

    /**
     * 获取数据到Arguments
     */
    private void showResult() {
        // Kept in the field as well as in the bundle; the value is trimmed before validation, so
        // surrounding spaces never reach the range check.
        temperatureText = etTemperatureInput.getText().toString().trim();

        if (!validateTemperature(temperatureText)) return;

        Bundle info = new Bundle();
        info.putString("temperatue", temperatureText);
        info.putInt(EarTemperature.KEY_TEMPERATURE_MEASURE_SECTION, measureSection.getValue());
        Calendar calendarDate = Calendar.getInstance();
        // Only year, month, day, hour and minute are set, so seconds and milliseconds stay those
        // of the moment getInstance ran. For example, {2020,0,5} with {7,30} gives 5 January 07:30
        // plus the current seconds.
        calendarDate.set(measureDate[0], //
                measureDate[1], //
                measureDate[2], //
                measureTime[0], //
                measureTime[1]);
        info.putLong("measureTime", calendarDate.getTimeInMillis());
        // The activity receives the text, the site code and the epoch milliseconds; nothing is
        // saved here.
        measureActivity.showResult(info);
    }

    private boolean validateTemperature(String temperatureText) {
        // Callers pass already-trimmed text, so whitespace-only input also lands here and shows
        // the error toast.
        if (TextUtils.isEmpty(temperatureText)) {
            ErrorDialogManager.showErrorToast(measureActivity, 13, 11416);
            return false;
        }

        float temperature = Float.parseFloat(temperatureText);
        // 温度需在32.00到43.99之间
        if (Float.compare(temperature, 32.00f) < 0 || Float.compare(temperature, 43.99f) > 0) {
            ToastUtil.show(getActivity(), R.string.bbt_range_error);

            return false;
        }

        return true;
    }

    /**
     * 验证数据并且保存。
     *
     */
    private void validateAndSave() {
        String temperatureText = etTemperatureInput.getText().toString().trim();

        if (!validateTemperature(temperatureText)) return;

        //验证体温
        Float btValue = Float.valueOf(temperatureText);

        // 0.准备：处理measureTime & 获取温度Float对象
        Calendar cal = Calendar.getInstance();

        // 1.获得体温实体模型类&手动录入标记（没有已测内容），置入对应数据
        cal.set(measureDate[0], measureDate[1], measureDate[2], measureTime[0], measureTime[1]);
        // The text goes through Float and back to a String, so the stored value is normalised,
        // e.g. "36.50" becomes "36.5".
        earTemperature = earTemperatureController.createRecord(measureUid, String.valueOf(btValue), cal.getTimeInMillis(),
                measureSection.getValue());

        //2.risk value
        NewRuleCache mRuleCache = (NewRuleCache) RuleDataController.getInstance().getModel();
        // The matched rule takes the account and contact person into account, and its state
        // becomes the record's abnormal flag before the save.
        RuleItem item = mRuleCache.matchRuleItem(earTemperature, AccountProxy.getInstance().getCurrentAccount(),
                measureActivity.getContactPerson());
        earTemperature.setAbnormal(item.getState());

        // 3.创建体温记录
        earTemperatureController.saveRecord(measureActivity.getContactPerson(), earTemperature, new OnCompleteListener() {

            @Override
            public void onComplete(int arg0, Object arg1) {

                // The listener can fire after the user has left; this guard skips every dialog and
                // navigation call once the host is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                boolean isEntryToResultDetail = measureActivity.getMeasureProxy().getExtra("key_measure_entry_to_result_detail", false);
                // 11612 shows a toast and closes; 11613 and 11614 show the same toast and stay;
                // 11615 opens the detail view or closes depending on the proxy flag; 11616 hands
                // off to a new measurement. Any other code does nothing.
                switch (arg0) {
                    case 11612:
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                        measureActivity.finish();
                        break;
                    case 11613:
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
                        break;
                    case 11614:
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
                        break;
                    case 11615:
                        if (isEntryToResultDetail) {
                            openSingleDetail(earTemperature.getMeasureUID());
                        } else {
                            measureActivity.finish();
                        }
                        break;
                    case 11616:
                        saveAndStartMeasure(earTemperature.getMeasureUID());
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                        break;
                }
            }
        });

        // These two run right after saveRecord is called, without waiting for its listener.
        onMeasureStop();

        measureActivity.afterRecordSubmit();
    }

    private void openSingleDetail(String measureUid) {
        // The contact person is parked in TemporaryData under key_cp before the ET module opens
        // the single-record detail, and then this activity finishes.
        TemporaryData.save("key_cp", measureActivity.getContactPerson());
        ((EarTemperatureModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ET)).toSingleDetail(getActivity(), measureUid, false);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                measureActivity.finish();
                break;
            case R.id.tv_show_date:
                showDatePicker();
                break;
            case R.id.tv_show_time:
                showTimePicker();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
            case R.id.tv_bbt_temperature_save:
                // A plain result hand-off (showResult) happens only when need_to_record is true,
                // which is its default, and the detail flag is false; every other combination
                // saves a record through the dispatcher.
                boolean isEntryToResultDetail = measureActivity.getMeasureProxy().getExtra("key_measure_entry_to_result_detail", false);
                if (measureActivity.getMeasureProxy().getExtra("need_to_record", true) && !isEntryToResultDetail) {
                    showResult();
                } else {
                    // validateAndSave runs only when ActionDispatcher invokes this callback for
                    // the "rightButton" action.
                    ActionDispatcher.dispatch("rightButton", new ActionDispatcher.ActionCallback() {

                        @Override
                        public void onAction() {
                            validateAndSave();
                        }
                    });
                }
                break;
            case R.id.tv_common_start_measure:
                /*
                 * 在本界面中发起测量
				 */
                measureActivity.startConnect(null);
                break;
            case R.id.ll_start_measure_temperature:
                /*
                 * 在本界面中发起测量
				 */
                measureActivity.startConnect(null);
                break;
            case R.id.ll_start_measure:
                /*
                 * 跳转到测量界面
				 */
                MeasureProxy proxy = MeasureFactory.getModuleByType(DeviceType2.ET).getMeasureFragmentProxy();
                proxy.putExtra("key_current_supplement", (Boolean) false);
                Intent intent = new Intent(getActivity(), MeasureActivity.class);
                intent.putExtra(MeasureProxy.class.getCanonicalName(), proxy);
                // Transitions are zeroed before and after finish(), and the intent carries
                // FLAG_ACTIVITY_NO_ANIMATION, so the swap to the measure screen shows no
                // animation.
                getActivity().overridePendingTransition(0, 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                startActivity(intent);
                break;
            case R.id.temperature_input_etTV:
                showTemperaturePicker();
                break;
        }
    }

    /**
     * 展示DatePicker
     */
    private void showDatePicker() {
        // Updates both text views and both arrays in place, which the save paths later read.
        DateTimePickers.pickDateTime(getActivity(), tvShowDate, tvShowTime, measureDate, measureTime);
    }

    /**
     * 展示TimePicker
     */
    private void showTimePicker() {
        // Passes null for the date view, so only the time view and the arrays change.
        DateTimePickers.pickTimeWithSeconds(getActivity(), tvShowTime, null, measureDate, measureTime);
    }

    /*
     * 弹出数字选择器录入体温
     */
    private void showTemperaturePicker() {

        // Empty arrays are passed as the dialog's second and third digit options.
        int[] numN = {};
        int[] floatN = {};

        // Starting value for the dialog when the field is empty.
        float mValue = 37.00f;

        if (!etTemperatureInput.getText().toString().isEmpty()) {
            mValue = Float.valueOf(etTemperatureInput.getText().toString());
        }

        // Scales to hundredths and splits it into whole part, tenths and hundredths. For example,
        // 36.5 gives 3650, then 3650/100 = 36, 3650/10%10 = 5 and 3650%10 = 0, so the dialog opens
        // at {36, 5, 0}.
        int defaultCom = (int) (mValue * 100);

        //将ET的值转化为类似三位数(好拿去分成3个数字分别填入NumberPicker)，然后作callBack返回的时候再根据这个映射值转回去
        int[] floatValue = new int[3];

        floatValue[0] = (defaultCom / 100);
        floatValue[1] = (defaultCom / 10 % 10);
        floatValue[2] = (defaultCom % 10);

        NumberPickerDialog.showThreePicker(getActivity(), etTemperatureInput.getHint().toString(),
                getString(R.string.ear_temperature_unit), floatValue, numN,
                floatN, new NumberPickerDialog.PickerCallback() {

                    @Override
                    public void onConfirm(Object value) {
                        // The picked value is parsed as a float and passed through
                        // MeasureUidUtil.scale with 2 and 4; the result's string replaces the
                        // field text.
                        etTemperatureInput.setText(MeasureUidUtil.scale(Float.parseFloat(String.valueOf(value)), 2, 4)
                                .toString());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void saveAndStartMeasure(String measureUid) {
        // Stores the contact person under key_cp, then starts a device connection through
        // handleBack.
        TemporaryData.save("key_cp", measureActivity.getContactPerson());
        handleBack();
    }

    @Override
    public void handleBack() {
        // Back does not close the screen; it asks the activity to start a device connection.
        measureActivity.startConnect(null);
    }

    @Override
    public void onCheckedChanged(RadioGroup paramRadioGroup, int checkedId) {
        // Maps the checked radio id to the site stored with the record; any id not listed falls
        // back to the oral site.
        switch (checkedId) {
            case R.id.tv_ftif_anus:
                measureSection = EarTemperature.MeasureSection.Anus;
                break;
            case R.id.tv_ftif_armpit:
                measureSection = EarTemperature.MeasureSection.Armpit;
                break;
            case R.id.tv_ftif_ear:
                measureSection = EarTemperature.MeasureSection.Ear;
                break;
            case R.id.tv_ftif_oral_cavity:
                measureSection = EarTemperature.MeasureSection.OralCavity;
                break;
            default:
                measureSection = EarTemperature.MeasureSection.OralCavity;// 将口腔作为默认
                break;
        }
    }

    @Override
    public void handleDeviceMessage(Message msg) {
    }
}

/*
 * Shows one new temperature reading, lets the user add a note, and saves it. onAttach keeps the
 * host MeasureActivity and onCreateView looks up the views. onActivityCreated then builds the
 * record from the arguments, rates it with the matching rule, fills the views and wires the
 * listeners, in that order. A tap on the complete area goes through ActionDispatcher to
 * saveResult, whose result code decides between a toast, closing the activity, or opening the
 * record's detail screen. onVisible replaces the action bar each time the fragment is shown.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.PreviousTextWatcher;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureRecorder;
import com.sellarel.cloud.measure.eartemperature.type.EarTemperatureTypes;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature.MeasureSection;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomLinearLayout;

public class BodyTemperatureResultFragment extends MeasureBaseFragment implements
        OnClickListener {

    /**
     * Body site of the reading, taken from the arguments; a missing or unknown value falls back to
     * OralCavity.
     */
    private MeasureSection measureSection = null;
    /**
     * Record built in onActivityCreated and used by updateViews, saveResult and openDetail; the
     * note is only added to it when saving.
     */
    private EarTemperature temperature = null;
    private EarTemperatureRecorder loadController;
    /**
     * Builds the record in onActivityCreated and later saves it with the contact person.
     */
    private EarTemperatureRecorder saveController = null;

    /**
     * Set in onAttach; the cast requires the host activity to be a MeasureActivity, otherwise
     * attaching throws ClassCastException.
     */
    private MeasureActivity measureActivity;

    private CustomLinearLayout containerLayout;

    private ImageView flagImage;
    private TextView typeText;
    private TextView temperatureText;
    private CleanableEditText readmeEdit;
    private LinearLayout bottomCompleteLayout;

    @Override
    public void handleDeviceMessage(Message msg) {

    }

    /**
     * Finishes the whole host activity, so cancelling leaves the measure flow rather than popping
     * this fragment.
     */
    @Override
    public void handleBack() {
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        measureActivity = (MeasureActivity) activity;
    }

    /**
     * Runs each time the fragment becomes visible and installs a fresh custom action bar view
     * whose buttons report back to onClick.
     */
    @Override
    protected void onVisible() {
        ActionBar actionBar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView tv = (TextView) view.findViewById(R.id.actionbar_title);
        // Without a contact person the title keeps the text from the layout.
        if (measureActivity.getContactPerson() != null) {
            tv.setText(measureActivity.getContactPerson().getDisplayName());
        }
        ImageButton ib = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ib.setImageResource(com.sellarel.mcloud.rafy.R.drawable.selector_personalinformationview_ic_cancel);
        ib.setOnClickListener(this);
        ib = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        ib.setImageResource(com.sellarel.mcloud.rafy.R.drawable.selector_voice);
        ib.setOnClickListener(this);
        if (FrameworkFlags.verboseMode) {
            ib.setVisibility(View.VISIBLE);
        } else {
            // The null check keeps a null flag from reaching FlagHelper; bit 0 of the account flag
            // decides the voice button when not in verbose mode.
            if (measureActivity.getMeasureAccount().getFlag() != null
                    && com.sellarel.cloud.base.other.FlagHelper.getSetValueInFlag(measureActivity.getMeasureAccount().getFlag(), 0)) {
                ib.setVisibility(View.VISIBLE);
            } else {
                ib.setVisibility(View.GONE);
            }
        }
        // 取消语音交互
        ib.setVisibility(View.GONE);
        // The custom view has to be set before the display options switch the bar to show it.
        actionBar.setCustomView(view, params);
        // 16: 显示自定义视图
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Inflates the result layout without attaching it and keeps references to the views, which
     * updateViews and initListeners need later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_base_body_temperature_result, container, false);
        flagImage = (ImageView) view.findViewById(com.sellarel.mcloud.rafy.R.id.bt_result_flag_iv);
        temperatureText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_result_temperatureTV);
        readmeEdit = (CleanableEditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.ce_et_result_readme);
        bottomCompleteLayout = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
        containerLayout = (CustomLinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.et_container);
        typeText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_type);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadController = new EarTemperatureRecorder();
        saveController = new EarTemperatureRecorder();
        // The argument keys must match the ones the caller put into the bundle, spelling included.
        String temperatue = getArguments().getString("temperatue");
        // getLong gives 0 when the key is absent, and the value is then boxed into a Long.
        Long measureTime = getArguments().getLong("measureTime");
        // Maps the stored int to a MeasureSection; for example, a value equal to Ear.getValue()
        // selects Ear, and any value matching no section selects OralCavity.
        if (getArguments().containsKey(EarTemperature.KEY_TEMPERATURE_MEASURE_SECTION)) {
            int type = getArguments().getInt(EarTemperature.KEY_TEMPERATURE_MEASURE_SECTION);
            if (type == MeasureSection.OralCavity.getValue()) {
                measureSection = MeasureSection.OralCavity;
            } else if (type == MeasureSection.Ear.getValue()) {
                measureSection = MeasureSection.Ear;
            } else if (type == MeasureSection.Armpit.getValue()) {
                measureSection = MeasureSection.Armpit;
            } else if (type == MeasureSection.Anus.getValue()) {
                measureSection = MeasureSection.Anus;
            } else {
                measureSection = MeasureSection.OralCavity;
            }
        } else {
            measureSection = MeasureSection.OralCavity;
        }
        // The record is created with the OralCavity value, and the next line overwrites it with
        // the section that was actually chosen.
        temperature = saveController.createRecord(null, temperatue, measureTime, MeasureSection.OralCavity.getValue());
        temperature.setTemperatureType(measureSection.getValue());
        // Matching runs after the type is set, so the rule sees the final section; the state of
        // the matched rule becomes the abnormal flag that updateViews turns into the flag image.
        RuleItem ruleItem = ((NewRuleCache) RuleDataController.getInstance().getModel()).matchRuleItem(temperature, AccountProxy.getInstance().getCurrentAccount(), measureActivity.getContactPerson());
        temperature.setAbnormal(ruleItem.getState());
        // The views are filled before the listeners are added, so the complete tap can only reach
        // a record that is already built.
        updateViews();
        initListeners();

    }

    @Override
    public void onClick(View v) {
        // The left button cancels, the right button does nothing here, and the complete area
        // starts a save through ActionDispatcher under the key "et_measure_bottom_completeLL".
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            handleBack();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {


        } else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL) {
            ActionDispatcher.dispatch("et_measure_bottom_completeLL", new ActionDispatcher.ActionCallback() {
                @Override
                public void onAction() {
                    saveResult();
                }
            });
        }
    }

    /**
     * 保存最终的测量结果。
     */
    private void saveResult() {
        // The note is trimmed, so an empty or all-space field is saved as an empty string.
        String text = readmeEdit.getText().toString().trim();
        temperature.setReadme(text);

        saveController.saveRecord(measureActivity.getContactPerson(), temperature,
                new OnCompleteListener() {

                    @Override
                    public void onComplete(int actionTpye, Object error) {
                        // The save may finish after the user has left; this guard skips all UI
                        // work when the activity is gone or finishing.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // 11612 shows a toast and closes; 11613 and 11614 only show a toast and
                        // keep the screen open; 11615 opens the detail; 11616 opens the detail and
                        // shows a toast; any other code is ignored.
                        switch (actionTpye) {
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
                                openDetail(temperature.getMeasureUID());
                                break;
                            case 11616:
                                openDetail(temperature.getMeasureUID());
                                ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Stores the contact person in TemporaryData under "key_cp", asks the ET module to open the
     * single-record detail for the UID, then finishes this activity so back does not return to the
     * result.
     */
    private void openDetail(String measureUID) {
        TemporaryData.save("key_cp", measureActivity.getContactPerson());
        // The cast requires the module registered for ET to be an EarTemperatureModule.
        EarTemperatureModule module = (EarTemperatureModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ET);
        module.toSingleDetail(getActivity(), measureUID, false);
        getActivity().finish();
    }

    /**
     * 更新视图。
     */
    private void updateViews() {
        // The value text, the section name and the abnormal flag image are all read from the
        // record built in onActivityCreated.
        temperatureText.setText(temperature.getTemperatureDisplay());
        typeText.setText(EarTemperatureTypes.getTypeName(getContext(),
                temperature.getTemperatureType()));

        ImageLoader.displayImage(MeasureFactory.getModuleByType(DeviceType2.ET).getRecordStateResourceUri(temperature.getAbnormal()),
                flagImage, ImageLoader.DEFAULT_OPTIONS);
    }

    /*
     * 初始化事件。
     */
    private void initListeners() {
        // Sends complete taps to onClick and attaches a PreviousTextWatcher to the note field.
        bottomCompleteLayout.setOnClickListener(this);
        readmeEdit.addTextChangedListener(new PreviousTextWatcher(getActivity(), readmeEdit));
    }
}

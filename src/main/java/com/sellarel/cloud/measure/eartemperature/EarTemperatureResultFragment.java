/*
 * Shows a new ear-temperature result before it is saved and lets the user tag it and save or redo
 * it. onCreateView binds views and starts loading tag choices; onActivityCreated builds an
 * EarTemperature from the fragment arguments, displays it, wires the bottom buttons, and, for
 * device measurements, starts the delayed voice thread. Saving merges the selected tags and typed
 * text into the readme and hands the record to an EarTemperatureRecorder, whose result code sets
 * what follows: a bridge notification, a toast, or the detail screen. The audio mode is set in
 * onAttach and put back to normal in onDestroy.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.VoicePromptBuilder;
import com.sellarel.cloud.bridge.BridgeProxy;
import com.sellarel.cloud.bridge.event.BridgeResultEvent;
import com.sellarel.cloud.bridge.event.BridgeStateEvent;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureRecorder;
import com.sellarel.cloud.measure.eartemperature.type.EarTemperatureTypes;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.media.bean.Media;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.mcloud.util.MeasureUidUtil;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomLinearLayout;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 测量结果界面
 */
public class EarTemperatureResultFragment extends MediaPlayerFragment implements OnClickListener, TagListener {

    /**
     * Set in onAttach by casting the host activity, so the fragment only works inside a
     * MeasureActivity.
     */
    private MeasureActivity measureActivity;

    private LinearLayout completeLayout;
    private LinearLayout againLayout;

    private CustomLinearLayout container;

    // =====================视图===============================
    // 体温数值
    private TextView temperatureTV;
    // 重新测量按钮
    private TextView againTV;
    //体温类型
    private TextView typeTV;
    // 体温波动
    private ImageView resultFlagIV;
    private ImageView shareFlagIV;
    private CleanableEditText readmeEditText;  //读记内容

    // ====================成员变量===============================

    private ContactPerson contactPerson;

    /**
     * Created with the fragment, filled by fillRecord, and given its readme in saveResult right
     * before it is saved.
     */
    private EarTemperature earTemperature = new EarTemperature();
    /**
     * Created in onActivityCreated; saveResult relies on it being set.
     */
    private EarTemperatureRecorder recorder;

    private TagView tagView;

    /**
     * Kept so onDestroy can put the audio mode back.
     */
    private AudioManager audioManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        measureActivity = (MeasureActivity) activity;

        //设置听筒播放
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The mode stays set for as long as the fragment lives, until onDestroy resets it.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    @Override
    protected void onVisible() {
        ActionBar actionBar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View actionbarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

        TextView title = (TextView) actionbarView.findViewById(R.id.actionbar_title);
        // The title is the contact's display name, not a fixed string.
        title.setText(measureActivity.getContactPerson().getDisplayName());

        ImageButton leftButton = (ImageButton) actionbarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        leftButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        leftButton.setOnClickListener(this);

        ImageButton rightButton = (ImageButton) actionbarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        rightButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.testresultsview_ic_voicebroadcast);
        rightButton.setOnClickListener(this);

        // In verbose mode the voice button always shows; otherwise it shows only for device
        // measurements and is hidden for manual input.
        if (FrameworkFlags.verboseMode) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            if (measureActivity.getMeasureProxy().isMeasure()) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
        actionBar.setCustomView(actionbarView, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Clears the Toolbar's content insets so the custom bar fills the width; the cast needs
        // the custom view's parent to be a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent())
                    .setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_temperature_result, container, false);

        //体温数值
        temperatureTV = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.et_result_temperatureTV);

        //重新测量
        againTV = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againTV);

        //体温类型
        typeTV = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_type);

        //体温波动图片
        resultFlagIV = (ImageView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.et_result_flag_iv);

        //标签的输入
        readmeEditText = (CleanableEditText) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.ce_et_result_readme);

        shareFlagIV = (ImageView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.et_result_flag_iv);
        completeLayout = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
        againLayout = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);

        this.container = (CustomLinearLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.et_container);

        tagView = (TagView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_eart);

        // Loading is asynchronous; the tag list stays empty until the callback runs, and stays
        // empty if the fragment has gone by then.
        loadTags();

        shareFlagIV.setOnClickListener(this);
        tagView.setTagListener(this);
        return rootView;
    }

    private void loadTags(){
        //获取标签的接口
        (new LabelingManager()).loadTags("et", new OnCompleteListener() {
            @Override
            public void onComplete(int code, Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The result is cast to a raw List and converted to tag items, which replace any
                // tags already in tagView.
                List list = (List) result;
                TagConverter tc = new TagConverter();
                tagView.setTags(tc.obtainTags(list));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactPerson = measureActivity.getContactPerson();
        recorder = new EarTemperatureRecorder();

        // The key is read exactly as spelled; the value must be a number in text form, because
        // fillRecord parses it with Float.valueOf.
        String temperatureStatus = getArguments().getString("temperatue");

        // A missing value type becomes 0 and a missing measure time becomes the current time.
        fillRecord(getArguments().getString("device_id"),
                temperatureStatus,
                getArguments().getInt("value_type", 0),
                getArguments().getLong("measureTime", new Date().getTime()));

        refreshView();

        bindListeners();

        // 设备测量时启动延迟播放线程
        if (measureActivity.getMeasureProxy().isMeasure()) {
            // Locks the same monitor as the synchronized resumePlayback while the thread is
            // started.
            synchronized (this) {
                new DelayedPlayThread().start();
            }
        }
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        switch (id) {
            case com.sellarel.widget.R.id.actionbar_left:
                handleBack();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
                // The voice prompt plays only for device measurements, even when verbose mode
                // shows the button.
                if (measureActivity.getMeasureProxy().isMeasure()) {
                    playVoice();
                }
                break;
            case com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL:
                // The save goes through ActionDispatcher under this key; saveResult runs only when
                // the dispatcher calls back.
                ActionDispatcher.dispatch("et_measure_bottom_completeLL", new ActionDispatcher.ActionCallback() {
                    @Override
                    public void onAction() {
                        saveResult();
                    }
                });

                break;
            case com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL:
                // Device measurements start again; manual entries go back to the input form.
                if (measureActivity.getMeasureProxy().isMeasure()) {
                    measureActivity.restartMeasure((Bundle) null);
                } else {
                    measureActivity.showInputFragment(null);
                }
                break;
        }
    }

    private void saveResult() {

        // Each selected tag is added with a trailing space, then the typed text; tags "fever" and
        // "night" with text "after bath" give "fever night after bath".
        String readme = readmeEditText.getText().toString().trim();
        String tagContent = "";
        List<TagItem> tagitemList = tagView.getSelectedTags();
        for (TagItem tagItem : tagitemList) {
            tagContent += tagItem.text + " ";
        }
        if (!TextUtils.isEmpty(readme)) {
            tagContent = tagContent + readme;
        }
        // When TextLengthUtil reports status 1, a toast is shown and nothing is saved.
        if (TextLengthUtil.lengthStatus(tagContent) == 1) {
            Toast.makeText(getContext(),
                    com.sellarel.mcloud.rafy.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
            return;
        }

        // The trim drops the trailing space left when no text was typed, e.g. "fever night "
        // becomes "fever night".
        earTemperature.setReadme(tagContent.trim());

        // Playback is stopped before the save starts.
        stop();

        measureActivity.markSaving();
        recorder.saveRecord(contactPerson, earTemperature, new OnCompleteListener() {

            @Override
            public void onComplete(int code, Object result) {

                // When the bridge is ready, it gets the displayed temperature and its request ID
                // and the activity finishes, whatever the code and before the detached check.
                if (BridgeProxy.getInstance().isReady()) {

                    BridgeProxy.getInstance().notifyState(
                            new BridgeStateEvent(earTemperature.getTemperatureDisplay(), BridgeProxy.getInstance()
                                    .getData().getRequestId()));
                    measureActivity.finish();
                    return;
                }

                if (getActivity() == null || getActivity().isFinishing())
                    return;

                // Only these five codes are handled; any other code leaves the screen as it is.
                // 11612 finishes after its toast, 11613 and 11614 stay on this screen, and 11615
                // and 11616 open the detail screen.
                switch (code) {
                    case 11612:

                        ErrorDialogManager.showErrorToast(measureActivity,
                                13,
                                11450);
                        measureActivity.finish();
                        break;

                    case 11613:

                        ErrorDialogManager.showErrorToast(measureActivity,
                                13,
                                11451);
                        break;

                    case 11614:
                        ErrorDialogManager.showErrorToast(measureActivity,
                                13,
                                11451);
                        break;
                    case 11615:

                        openDetail(earTemperature.getMeasureUID());
                        break;
                    case 11616:

                        openDetail(earTemperature.getMeasureUID());
                        ErrorDialogManager.showErrorToast(measureActivity,
                                13,
                                11450);

                        break;
                }

            }
        });
    }

    private void fillRecord(String deviceId, String temperature, int temperatureType, long measureTime){

        String deviceName = deviceId;
        // The measure UID is made from the measure time.
        String measureUid = MeasureUidUtil.createMeasureUID(measureTime);

        // Float.valueOf throws on null or non-numeric text, so the temperature argument must be
        // present and numeric.
        earTemperature.setTemperature(Float.valueOf(temperature));
        earTemperature.setReadme(null);
        earTemperature.setDivider(false);
        earTemperature.setSource(deviceName);
        earTemperature.setMeasureUID(measureUid);
        earTemperature.setTemperatureType(temperatureType);

        earTemperature.setStateFlag(1);
        earTemperature.setActionFlag(1001);
        // The rule match reads the fields set above, so this call must come after they are filled.
        earTemperature.setAbnormal(getAbnormalState(earTemperature));

        // Uses the last location known to the location client.
        earTemperature.setLocation(CloudLocationClient.getInstance().getLastLocation());
        // Called only after every field has been set.
        earTemperature.invalidate();
    }

    /**
     * 跳转到详单界面。
     */
    private void openDetail(String measureUID) {
        // The contact is stored under "key_cp" before the detail screen opens, and the host
        // activity is finished afterwards.
        TemporaryData.save("key_cp", contactPerson);
        ((EarTemperatureModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ET))
                .toSingleDetail(getActivity(), measureUID, false);
        getActivity().finish();
    }

    /**
     * 刷新界面显示
     */
    private void refreshView() {
        // The redo label names a new measurement or a new entry, matching what the button does in
        // onClick.
        if (measureActivity.getMeasureProxy().isMeasure()) {
            againTV.setText(getString(com.sellarel.mcloud.rafy.R.string.remeasure));
        } else {
            againTV.setText(getString(com.sellarel.mcloud.rafy.R.string.reinput));
        }
        // The record must be filled by fillRecord before this runs, since every view here reads
        // from it.
        temperatureTV.setText(earTemperature.getTemperatureDisplay());
        typeTV.setText(EarTemperatureTypes.getTypeName(getContext(), earTemperature.getTemperatureType()));
        int abnormal = earTemperature.getAbnormal();
        ImageLoader.getInstance();
        ImageLoader.displayImage(
                MeasureFactory
                        .getModuleByType(DeviceType2.ET)
                        .getRecordStateResourceUri(
                                earTemperature.getAbnormal()), resultFlagIV,
                ImageLoader.defaultOptions);
    }

    private void bindListeners() {
        completeLayout.setOnClickListener(this);
        againLayout.setOnClickListener(this);
        // Resize events from the container go to LayoutChangeListener.
        container.setOnResizeListener(new LayoutChangeListener());
    }

    @Deprecated
    private int getAbnormalState(EarTemperature datum) {
        // Gets the rule matching the record from the rule model, which must be a NewRuleCache; the
        // two other match arguments are null, and the rule's state becomes the abnormal value.
        RuleItem ruleItem = ((NewRuleCache) RuleDataController
                .getInstance().getModel()).matchRuleItem(
                datum, null, null);
        return ruleItem.getState();
    }

    private class LayoutChangeListener implements CustomLinearLayout.OnResizeListener {

        @Override
        public void onResize(int l, int t, int r, int b) {

        }

    }

    @Override
    protected synchronized void resumePlayback() {
        // Nothing plays without a current account or with a null account flag.
        Account current = AccountProxy.getInstance().getCurrentAccount();
        if (current == null) {
            return;
        }

        if (current.getFlag() == null)
            return;

        // Reads bit 0 of the account flag; the voice plays only when it is set.
        boolean enevt = FlagHelper.getSetValueInFlag(current.getFlag(),
                0);
        // Holds the opposite of isMeasure, so the voice plays only for device measurements.
        boolean fromMeasure = !measureActivity.getMeasureProxy().isMeasure();

        if (enevt) {
            if (!fromMeasure) {
                playVoice();
            }
        }
    }

    @Override
    protected List<Media> createPlaylist() {

        List<Media> mList = new ArrayList<Media>();

        // The builder gives raw resource ids for the displayed temperature; each one becomes a
        // Media item, in the same order.
        List<Integer> playTypeList = VoicePromptBuilder.buildTemperatureVoiceList(earTemperature.getTemperatureDisplay());
        for (int voiceRes : playTypeList) {
            Media m = new Media();
            m.setRawId(voiceRes);
            mList.add(m);
        }

        return mList;
    }

    @Override
    public void handleBack() {
        // Finishes the activity first, then posts a BridgeResultEvent with code 10003 on the
        // default EventBus.
        getActivity().finish();
        EventBus.getDefault().post(new BridgeResultEvent(10003));
    }

    @Override
    public void handleDeviceMessage(Message msg) {

    }

    @Override
    public boolean onTagClick(TagItem tag, int position) {
        // Toggles the tag's selection, which saveResult later reads through getSelectedTags.
        tag.toggle();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Puts back the normal audio mode that onAttach changed.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }


}

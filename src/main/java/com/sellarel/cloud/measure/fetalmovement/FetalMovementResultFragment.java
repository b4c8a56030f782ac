/*
 * Shows the result of a fetal-movement measurement passed in the fragment arguments and lets the
 * user tag it, add a note, save it, measure again or leave. onCreateView builds the views and
 * starts loading the tag list. onActivityCreated then reads the record from the arguments and
 * fills the text rows, the average and the scale. Saving and deleting both go through one lazily
 * created result controller. Retry, back and onClear delete the record, while save finishes the
 * measurement at once, and its callback may later open the detail screen.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementResultController;
import com.sellarel.cloud.measure.fetalmovement.widget.FetalScaleView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.AdaptiveTextGroup;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FetalMovementResultFragment extends MediaPlayerFragment implements
        View.OnClickListener, TagListener {

    /**
     * Starts as an empty record and is replaced by the one from the arguments in
     * onActivityCreated.
     */
    private FetalMovement movement = new FetalMovement();
    private FetalMovementResultController controller;
    private MeasureActivity activity;
    private FrameLayout scaleContainer;
    private LinearLayout completeLayout, againLayout;
    private FetalScaleView scaleView;
    private TextView avgText;
    private ContactPerson person;

    private AdaptiveTextGroup.RowItem effectiveItem;
    private AdaptiveTextGroup.RowItem clickItem;
    private AdaptiveTextGroup.RowItem durationItem;
    private AdaptiveTextGroup textGroup;
    private CleanableEditText readmeEdit;
    private TagView tagView;

    private List<AdaptiveTextGroup.RowItem> itemList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureActivity, whose contact person, restart and finish calls this
        // fragment uses.
        this.activity = (MeasureActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadArguments must run first, because refreshViews and initScale read the record it loads.
        // The views they fill were created in onCreateView.
        loadArguments();
        refreshViews();
        initScale();
    }

    private void loadArguments() {
        // The arguments must hold the record under the FetalMovement class name, because
        // refreshViews and initScale read it right after.
        movement = (FetalMovement) getArguments().getSerializable(
                FetalMovement.class.getName());
    }

    /**
     * The rows get the record's values at once, since the record is already loaded. The measure
     * duration must be non-null, and an hm array of 12 entries shows "12次".
     */
    private void initTextGroup() {
        itemList = new ArrayList<AdaptiveTextGroup.RowItem>();

        durationItem = textGroup.new RowItem();
        durationItem.setKey("检测时长: ");
        durationItem.setValue(FetalMovementModule
                .getDisplayTextFromSecond(movement.getMeasureDuration().intValue()));

        effectiveItem = textGroup.new RowItem();
        effectiveItem.setKey("有效胎动: ");
        effectiveItem.setValue(movement.getHmArray() == null ? "0次"
                : (movement.getHmArray().size()) + "次");

        clickItem = textGroup.new RowItem();
        clickItem.setKey("胎动点击: ");
        clickItem.setValue(movement.getHmClickCount() + "次");

        itemList.add(durationItem);
        itemList.add(effectiveItem);
        itemList.add(clickItem);

        textGroup.setItems(itemList);
    }

    private void refreshViews() {
        initTextGroup();
        // A null average shows as empty text; any other value is shown in full through string
        // concatenation, with no rounding.
        avgText.setText(movement.getAvgFetal() == null ? "" : movement
                .getAvgFetal() + "");
    }

    @Override
    protected void onVisible() {
        ActionBar ab = activity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);

        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        // The title is the display name of the activity's contact person.
        title.setText(activity.getContactPerson().getDisplayName());

        ImageButton imageButton = (ImageButton) view
                .findViewById(com.sellarel.widget.R.id.actionbar_left);
        imageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        imageButton.setOnClickListener(this);

        ab.setCustomView(view, params);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        if (ab.getCustomView() != null && ab.getCustomView().getParent() != null) {
            ((Toolbar) ab.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_fetal_result,
                container, false);

        // person is later passed to saveResult and stored in TemporaryData by openDetail.
        person = activity.getContactPerson();
        onVisible();
        completeLayout = (LinearLayout) rootView
                .findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
        againLayout = (LinearLayout) rootView
                .findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);
        TextView measure_bottom_againTV = (TextView) rootView
                .findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againTV);
        measure_bottom_againTV.setText("重测");

        textGroup = (AdaptiveTextGroup) rootView.findViewById(com.sellarel.mchat.R.id.wrap);

        avgText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fm_avg_result_details);
        readmeEdit = (CleanableEditText) rootView
                .findViewById(com.sellarel.mcloud.rafy.R.id.cet_fm_readme);

        scaleContainer = (FrameLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fl_fetal_scale);

        tagView = (TagView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_fm);
        // Tags load asynchronously; the selection the user makes on them is what saveResult reads.
        loadTags();
        completeLayout.setOnClickListener(this);
        againLayout.setOnClickListener(this);
        tagView.setTagListener(this);
        return rootView;
    }

    /**
     * 初始化标签
     */
    private void loadTags() {
        // Loads the tag set for "fm" and hands the converted list to the tag view. The result is
        // dropped when the activity has gone or is finishing.
        new LabelingManager().loadTags("fm", new OnCompleteListener() {
            @Override
            public void onComplete(int errorCode, Object result) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                List tags = (List) result;

                TagConverter converter = new TagConverter();
                tagView.setTags(converter.obtainTags(tags));
            }
        });
    }

    private void initScale() {
        // Builds the scale from the record's hm array and appends it to the container, once per
        // onActivityCreated.
        scaleView = new FetalScaleView(getActivity(), movement.getHmArray());
        scaleContainer.addView(scaleView.getView());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the application-wide release flag each time this fragment is destroyed.
        CloudApplication.sReleaseEnabled = false;
    }

    @Override
    public void onClear() {
        // Deletes the record the same way retry and back do.
        super.onClear();
        FrameworkLog.logDebug("espresso", "onDeleteFromUser");
        deleteLocalData();
    }

    private void deleteLocalData() {
        // The controller is created on first need, so a delete works even when save never ran.
        ensureController();

        FrameworkLog.logDebug("espresso", ">>>#用户返回或重测，删除原先保存的数据");
        controller.deleteMovement(movement);
    }

    private void ensureController() {
        if (controller == null) {
            controller = new FetalMovementResultController();
            controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL:
                FrameworkLog.logDebug("espresso", "点击重测");
                // The record is deleted before the activity restarts measuring, so the earlier
                // result is removed before a new measurement starts.
                deleteLocalData();
                activity.restartMeasure(null);
                break;
            case com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL:
                saveResult();
                break;
            // back
            case com.sellarel.widget.R.id.actionbar_left:
                handleBack();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the note from each selected tag's text followed by a space, then the trimmed free
     * text. Example: tags "Calm" and "Active" with the text " ok " give "Calm Active ok", and with
     * no text they give "Calm Active ". When TextLengthUtil reports status 1, a toast is shown and
     * nothing is saved or finished.
     */
    private void saveResult() {
        String readme = "";
        Iterator iterator = tagView.getSelectedTags().iterator();
        while (iterator.hasNext()) {
            readme += ((TagItem) iterator.next()).text + " ";
        }
        if (!TextUtils.isEmpty(readmeEdit.getText().toString().trim())) {
            readme += readmeEdit.getText().toString().trim();
        }
        if (TextLengthUtil.lengthStatus(readme) == 1) {
            Toast.makeText(getContext(), com.sellarel.mcloud.rafy.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
            return;
        }
        movement.setReadme(readme);

        ensureController();

        // The callback runs after finishMeasure below has already been called, so it checks the
        // activity first. Code 11613 shows an error toast, 11615 opens the detail for this record,
        // and other codes do nothing.
        controller.saveResult(person, movement, new OnCompleteListener() {

            @Override
            public void onComplete(int errorCode, Object result) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                switch (errorCode) {
                    case 11613:
                        ErrorDialogManager.showErrorToast(
                                activity,
                                13,
                                11451);
                        break;
                    case 11615:
                        openDetail(movement.getMeasureUID());
                        break;
                    default:
                        break;
                }
            }
        });

        // Playback stops and the measurement finishes right after the save request, without
        // waiting for its result.
        stop();
        activity.finishMeasure();
    }

    private void openDetail(String uid) {
        // The contact person is left in TemporaryData under "key_cp" before the FM module opens
        // the single-record detail for the UID. This activity is closed after that.
        TemporaryData.save("key_cp", person);
        DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FM)
                .toSingleDetail(getActivity(), uid, false);
        getActivity().finish();
    }

    /**
     * This fragment supplies no playback of its own: resume does nothing and the playlist is null.
     */
    @Override
    protected synchronized void resumePlayback() {

    }

    @Override
    protected List<Media> createPlaylist() {
        return null;
    }

    /**
     * The activity is finished first and the record deleted afterwards, so leaving by the back
     * button discards the result.
     */
    @Override
    public void handleBack() {
        getActivity().finish();
        FrameworkLog.logDebug("espresso", "popBackStack");
        deleteLocalData();
    }

    /**
     * Device messages are ignored on this screen.
     */
    @Override
    public void handleDeviceMessage(Message msg) {
    }

    /**
     * Toggling changes the tag's selection, which saveResult reads through getSelectedTags;
     * returning true reports the click as handled.
     */
    @Override
    public boolean onTagClick(TagItem tagItem, int position) {
        tagItem.toggle();
        return true;
    }
}
